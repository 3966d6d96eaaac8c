/*
 * Stacks a full-size ViewPager with a "Page n/total" text bar pinned to the top and a seek bar
 * pinned to the bottom, and keeps them in step both ways: swiping moves the seek bar and text, and
 * dragging the seek bar moves the pager. A single tap fades both bars in and starts a background
 * countdown. Touching either bar refills that countdown through the shared volatile _showTime
 * field. When the countdown runs out, both bars fade out on the UI thread. setAdapter must be
 * called before paging so the page count is known.
 */
package net.welsarix.doujin;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ContentPager extends RelativeLayout {
	
	private static final int SEEK_BAR_SHOW_TIME = 4000;
	
	private static final boolean SHOW_SEEK_BAR = true;

	private ViewPager mViewPager ;

	private SeekBar mSeekBar ;
	
	private TextView mTopBar ;
	
	/**
	 * Stays -1 until setAdapter supplies the count that the top bar text and the seek bar maximum
	 * rely on.
	 */
	private int numOfPages = -1;
	
	private Context mContext ;

	public ContentPager(Context context) {
		super(context);
		
		this.mContext = context;
		
		// The pager is added before the bars, so the bars, added later, are drawn on top of it.
		setupViewPager(context);
		setupPanels(context);
	}

	public ContentPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.mContext = context;
		
		setupViewPager(context);
		setupPanels(context);
	}

	public ContentPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.mContext = context;
		
		setupViewPager(context);
		setupPanels(context);
	}

	private void setupViewPager(Context context) 
	{
		mViewPager = new ViewPager(context);
		// A view built in code has no id, and the fragment pager adapter adds its page fragments
		// into the container by that container's id.
		mViewPager.setId(64573);
		mViewPager.setPageMargin(40);
		mViewPager.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			@Override
			public void onPageSelected(int pos) 
			{
				// Progress set here is not from the user, so the seek bar listener ignores it and
				// does not move the pager back.
				mSeekBar.setProgress(pos);
				// pos is zero-based, so page index 0 reads "Page 1/total".
				mTopBar.setText("Page " + (pos + 1) + "/" + numOfPages);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}

		});
		addView(mViewPager);
	}

	private void setupPanels(Context context) 
	{
		if (SHOW_SEEK_BAR) {
			setupSeekBar(context);
		}
		setupTopBar(context);
	}
	
	private void setupTopBar(Context context) 
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTopBar = (TextView) inflater
				.inflate(R.layout.topbar, null);
		
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mTopBar.setLayoutParams(params);
		mTopBar.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				resetSeekBarShowTime();
				// Returning false leaves the touch unconsumed, so the bar still handles it while
				// the hide countdown restarts.
				return false;
			}
		});
		addView(mTopBar);
	}

	private void setupSeekBar(Context context) 
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSeekBar = (SeekBar) inflater
				.inflate(R.layout.seekbar, null);
		
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mSeekBar.setLayoutParams(params);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags move the pager, which stops a loop with onPageSelected, since
				// that also sets the progress.
				if (fromUser) {
					mViewPager.setCurrentItem(progress, true);
				}
			}
		});
		mSeekBar.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				resetSeekBarShowTime();
				return false;
			}
		});
		addView(mSeekBar);
	}

	public void setAdapter(ContentPagerAdapter imagePagerAdapter)
	{
		mViewPager.setAdapter(imagePagerAdapter);
		this.numOfPages = imagePagerAdapter.getCount();
		// Progress runs from 0 to count - 1 to match page indexes; for example, 5 pages give a
		// maximum of 4.
		mSeekBar.setMax(numOfPages - 1);
		mTopBar.setText("Page 1/" + numOfPages);
	}

	public void setCurrentItem(int pos) 
	{
		mViewPager.setCurrentItem(pos);
	}
	
	@Override 
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		// Watch for taps without intercepting, so children still get the events.
		mGestureDetector.onTouchEvent(ev);
		return false;
	}

	/**
	 * onSingleTapConfirmed fires only once a tap can no longer be part of a double tap, so double
	 * taps on a page do not toggle the bars.
	 */
	GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) 
				{
					if (SHOW_SEEK_BAR) {
						// Set before the hide task starts, so it never sees a countdown of 0.
						resetSeekBarShowTime();
						// A tap fades the bars in and starts a hide task only when they are
						// hidden; while they are showing, a tap only refills the countdown.
						if (mSeekBar.getVisibility() != View.VISIBLE) {
							Animation anim = AnimationUtils.loadAnimation(mContext, R.animator.fade_in);
							mSeekBar.startAnimation(anim);
							mSeekBar.setVisibility(View.VISIBLE);
							mTopBar.startAnimation(AnimationUtils.loadAnimation(mContext, R.animator.fade_in));
							mTopBar.setVisibility(View.VISIBLE);
							new HideSeekBarAsynTask().execute((Void)null);
						}
					}
					return true;
				}
			});
	
	/**
	 * Sleeps off the UI thread so the countdown does not block drawing, then hides the bars in
	 * onPostExecute.
	 */
	private class HideSeekBarAsynTask extends AsyncTask<Void, Void, Void> 
	{

		@Override
		protected Void doInBackground(Void... params) 
		{			
			try {
				// Counts down in 1000 ms steps, and each touch resets the value to 4000, so the
				// bars hide only after about 4 seconds with no taps on the pager and no touches on
				// the bars.
				while (_showTime > 0) {
					Thread.sleep(1000);
					_showTime -= 1000;
				}
				_showTime = 0;
			} catch (InterruptedException e) {}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) 
		{
			// Runs on the UI thread. Each bar gets its own fade animation, and the fade is skipped
			// when they are already gone.
			if (mSeekBar.getVisibility() != View.GONE) {
				Animation anim = AnimationUtils.loadAnimation(mContext, R.animator.fade_out);
				mSeekBar.startAnimation(anim);
				mSeekBar.setVisibility(View.GONE);
				mTopBar.startAnimation(AnimationUtils.loadAnimation(mContext, R.animator.fade_out));
				mTopBar.setVisibility(View.GONE);
			}
			
		};
	}
	
	/**
	 * Milliseconds left before the bars hide. It is written on the UI thread and read and
	 * decremented on the task's thread, hence volatile.
	 */
	private volatile int _showTime = 0;
	private void resetSeekBarShowTime() {
		_showTime = SEEK_BAR_SHOW_TIME;
	}

	public int getCurrentItem() {
		return mViewPager.getCurrentItem();
	}
	
}
