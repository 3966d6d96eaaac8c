/*
 * Lets the user pinch-zoom, drag and double-tap an image by switching to the MATRIX scale type and
 * editing the image matrix. Every touch feeds a ScaleGestureDetector and a GestureDetector,
 * records the pivot used for scaling, and pans by the movement of the tracked pointer. Each
 * handled event then ends in rectify, which clamps the zoom between fit size and 4x. rectify also
 * centres an image smaller than the view and closes any edge gap on one larger than the view.
 * While zoomed in, the view asks its parent not to intercept touches, so a swiping parent gets
 * drags only at fit size. _cacheRect and _cacheMat are scratch objects shared by several methods,
 * so their contents hold only within one call.
 */
package net.welsarix.doujin;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class EnchancedImageView extends ImageView {

	private Context mContext;

	/**
	 * True from ACTION_DOWN until the finger moves past the threshold or a second pointer appears;
	 * an ACTION_UP while it is still true is returned unconsumed.
	 */
	private boolean isClick = false;
	/**
	 * Pivot for scaling: the midpoint of the first two pointers, or the single pointer's position.
	 */
	private float midPtX = 0;
	private float midPtY = 0;
	private float lastX = 0;
	private float lastY = 0;
	private float firstX = 0;
	private float firstY = 0;
	
	private int mActivePointerId = INVALID_POINTER_ID;
	
	private volatile boolean isInProgress = false;

	/**
	 * Compared with the squared distance from the down point, so about 10 pixels of movement still
	 * count as a tap.
	 */
	private final float CLICK_OFFSET_THRESHOLD = 100.0f;
	/**
	 * Scales at or below this are treated as fit size and snapped back to exactly 1.
	 */
	private final float MIN_SCALE_FACTOR_THRESHOLD = 1.005f;

	private final float MAX_SCALE_FACTOR = 4.0f;
	private final float DOUBLE_CLICK_ZOOM_IN_RATION = 2.0f;

	private static final int INVALID_POINTER_ID = -1;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public EnchancedImageView(Context context) {
		super(context);
		this.mContext = context;
		setScaleType(ScaleType.FIT_CENTER);
		setupOnTouchListener(context);
	}

	public void setContent(Drawable d) 
	{	
		setImageDrawable(d);
		// Returns to fit-center, dropping any zoom or pan left from the previous image.
		setScaleType(ScaleType.FIT_CENTER);
	}

	private void toogleZoom() 
	{
		float scale = getCurrentScale();
		// At fit size a double tap zooms to 2x around the tap point; otherwise multiplying by 1 /
		// scale returns to fit, for example 3x times 1/3.
		if (scale <= 1.0f) {
			scale(DOUBLE_CLICK_ZOOM_IN_RATION);
		} else {
			scale(1.0f / scale);
		}
	}

	public void scale(float scaleFactor) 
	{
		setScaleType(ScaleType.MATRIX);
		_cacheMat.set(getImageMatrix());
		// postScale composes with the current matrix, so the factor is relative: 2 doubles the
		// present size around (midPtX, midPtY).
		_cacheMat.postScale(scaleFactor, scaleFactor, midPtX , midPtY);
		setImageMatrix(_cacheMat);
	}
	
	public void translate(float dx, float dy)
	{
		setScaleType(ScaleType.MATRIX);
		_cacheMat.set(getImageMatrix());
		_cacheMat.postTranslate(dx, dy);
		setImageMatrix(_cacheMat);
	}

	private void rectify() 
	{
		if (getDrawable() != null) {
			rectifyScale();
			rectifyTranslate();
		}
	}

	private RectF _cacheRect = new RectF();
	private Matrix _cacheMat = new Matrix();

	/**
	 * Maps the drawable's bounds through the image matrix and divides by the view size, taking the
	 * larger axis. Under FIT_CENTER one axis fills the view, so fit gives 1.0; an image drawn 2160
	 * wide in a 1080 view gives 2.0.
	 */
	private float getCurrentScale() {
		_cacheRect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable()
				.getIntrinsicHeight());
		_cacheMat.set(getImageMatrix());
		_cacheMat.mapRect(_cacheRect);
		float xScale = _cacheRect.width() / getWidth();
		float yScale = _cacheRect.height() / getHeight();
		
		return Math.max(xScale, yScale);
	}

	private void rectifyScale() 
	{
		float scale = getCurrentScale();
		// At fit size the image snaps back and the parent may intercept again, so swipes page;
		// above fit size the parent is blocked, so drags pan the image.
		if (scale <= MIN_SCALE_FACTOR_THRESHOLD) {
			scale(1.0f / scale);
			getParent().requestDisallowInterceptTouchEvent(false);
		} else {
			getParent().requestDisallowInterceptTouchEvent(true);
			if (scale > MAX_SCALE_FACTOR) {
				// For example, a scale of 5 is multiplied by 0.8 and lands on 4.
				scale(MAX_SCALE_FACTOR / scale);
			}
		}
	}

	private void rectifyTranslate() 
	{
		_cacheRect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable()
				.getIntrinsicHeight());
		_cacheMat.set(getImageMatrix());
		_cacheMat.mapRect(_cacheRect);
		float dx = 0;
		float dy = 0;
		if (_cacheRect.width() < getWidth()) {
			// In this case we need to center the image
			dx = (getWidth() - _cacheRect.right - _cacheRect.left) / 2.0f;
		} else {
			// When wider than the view, any gap on the left is closed first, else any gap on the
			// right; left = 30 gives dx = -30, and right = 1000 in a 1080 view gives dx = 80.
			if (_cacheRect.left > 0) {
				dx = -_cacheRect.left;
			} else {
				dx = Math.max(0, getWidth() - _cacheRect.right);
			}
		}

		if (_cacheRect.height() < getHeight()) {
			// In this case we need to center the image
			dy = (getHeight() - _cacheRect.bottom - _cacheRect.top) / 2.0f;
		} else {
			if (_cacheRect.top > 0) {
				dy = -_cacheRect.top;
			} else {
				dy = Math.max(0, getHeight() - _cacheRect.bottom);
			}
		}
		// The matrix is only replaced when a shift is needed.
		if (dx != 0 || dy != 0) {
			_cacheMat.postTranslate(dx, dy);
			setImageMatrix(_cacheMat);
		}

	}

	private void setupOnTouchListener(Context context) {

		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleListener());

		mGestureDetector = new GestureDetector(context,
				new GestureListener());

		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {

				final int action = ev.getAction();
				final int actionCode = action & MotionEvent.ACTION_MASK;

				if (ev.getPointerCount() > 1) {
					isClick = false;
					midPtX = (ev.getX(0) + ev.getX(1)) / 2;
					midPtY = (ev.getY(0) + ev.getY(1)) / 2;
				} else {
					midPtX = ev.getX(0);
					midPtY = ev.getY(0);
				}

				// Both detectors see every event before the pan logic, so pinch and double tap
				// work alongside dragging.
				mScaleDetector.onTouchEvent(ev);

				mGestureDetector.onTouchEvent(ev);

				if (actionCode == MotionEvent.ACTION_DOWN) {
					isClick = true;
					firstX = lastX = ev.getX();
					firstY = lastY = ev.getY();
					mActivePointerId = ev.getPointerId(0);
				} else if (actionCode == MotionEvent.ACTION_UP) {
					mActivePointerId = INVALID_POINTER_ID;
					if (isClick) {
						// The release of a tap is returned unconsumed and skips rectify.
						return false;
					}
				}

				if (actionCode == MotionEvent.ACTION_MOVE) {
					// Pans by the tracked pointer's movement since the last event, so lifting one
					// of two fingers does not make the image jump.
					int pointerIndex = ev.findPointerIndex(mActivePointerId);
					final float x = ev.getX(pointerIndex);
					final float y = ev.getY(pointerIndex);
					final float offsetX = (x - firstX);
					final float offsetY = (y - firstY);
					// A move of (6, 8) gives 100, which is not above the threshold, so it is still
					// a tap; (8, 8) gives 128 and ends it.
					if (offsetX * offsetX + offsetY * offsetY > CLICK_OFFSET_THRESHOLD) {
						isClick = false;
					}
					final float dx = x - lastX;
					final float dy = y - lastY;
					translate(dx, dy);
					lastX = x;
					lastY = y;
				}

				if (actionCode == MotionEvent.ACTION_CANCEL) {
					mActivePointerId = INVALID_POINTER_ID;
				}

				if (actionCode == MotionEvent.ACTION_POINTER_UP) {
					// Extracts from the action bits which pointer went up.
					int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					int pointerId = ev.getPointerId(pointerIndex);
					if (pointerId == mActivePointerId) {
						// If the tracked pointer lifted, tracking switches to the other of the
						// first two pointers, and the next move's delta starts from that pointer's
						// position.
						int newPointerIndex = pointerIndex == 0 ? 1 : 0;
						lastX = ev.getX(newPointerIndex);
						lastY = ev.getY(newPointerIndex);
						mActivePointerId = ev.getPointerId(newPointerIndex);
					}
				}

				// Runs after every event not returned early, so the zoom limits and edge rules
				// hold throughout a gesture.
				rectify();

				return true;
			}
		});
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener 
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector) 
		{
			scale(detector.getScaleFactor());
			invalidate();
			return true;
		}
	}

	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener 
	{
		@Override
		public boolean onDoubleTap(MotionEvent e) 
		{
			toogleZoom();
			return true;
		}
	}
	
	public boolean isInProgress() {
		return isInProgress;
	}
	
}
