package net.welsarix.doujin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

import net.welsarix.doujin.content.ContentObject;

/**
 * Custom ViewSwitcher used to hide the original ImageView and display
 * a ProgressBar if the ImageView is not ready to be displayed, thus
 * eliminating the background image in the imageviewer.
 */
public class ImageViewSwitcher extends ViewSwitcher {

  private static final int FADE_IN_TIME = 400;
  
  private static final int FRAME_WIDTH_IN_DP = 4;
  
  /**
   * Child indices follow the addView order in the constructor: progress bar first, framed image
   * second. Reordering those calls breaks both constants.
   */
  private static final int PROGRESS_BAR_INDEX = 0;
  private static final int IMAGE_VIEW_INDEX = 1;
  
  /**
   * Shared by all instances and keyed by ContentObject.toString(). Entries are soft references, so
   * a key can still map to a cleared bitmap, and readers check get() for null.
   */
  private static Hashtable<String, SoftReference<Bitmap>> imageCache = new Hashtable<String, SoftReference<Bitmap>>();
  
  private ImageView mImageView;
  private ProgressBar mProgressBar;
  private FrameLayout mFrame;
  private LoadImageAsynTask mLoadImageAsynTask;
  private Context mContext;
  
  // Debugging, indicates viewswitcher's current position on the viewpager
  private String pos = "";
  
  public String getPos() {
    return pos;
  }
  
  public void setPos(String newPos) {
    pos = newPos;
  }

  // Stores the ContentObject (usually driven by a viewpager adapter)
  // that the user last asked to display. This is then used to check
  // whether we can just ignore any returned background loads from
  // prior requests.
  private ContentObject currentContentObject;

  /**
   * Builds two children: a padded ProgressBar and an ImageView inside a white FrameLayout, whose
   * padding shows as a white border around the image.
   */
  public ImageViewSwitcher(Context context) {
    super(context);
    mContext = context;
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // Display should be in the center of the ViewSwitcher.
    setForegroundGravity(Gravity.CENTER);
    // Need to set the background color to transparent.  Layout will "not draw"
    // Views with null background, thus not clearing up the views that were shown
    // prior to this view (seemingly never cleared), thus stuck onscreen.
    setBackgroundColor(Color.TRANSPARENT);
    // Do not draw children that are not visible.
    setMeasureAllChildren(false);
    mProgressBar = new ProgressBar(context);
    mProgressBar.setLayoutParams(params);
    
    // Setting the padding on the ProgressCircle to have same dimension so ImageCircle is always in the exact center.
    int frameWidthInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        FRAME_WIDTH_IN_DP, context.getResources().getDisplayMetrics());
    // Ten frame widths of padding per side shrink the spinner. At 4dp on a density-2.0 screen the
    // frame is 8px and the padding is 80px.
    int extraPadding = frameWidthInPx * 10;
    mProgressBar.setPadding(extraPadding, extraPadding, extraPadding, extraPadding);
    addView(mProgressBar);

    mImageView = new ImageView(context);
    mImageView.setLayoutParams(params);
    mImageView.setBackgroundColor(Color.BLACK);
    mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

    mFrame = new FrameLayout(context);
    mFrame.setBackgroundColor(Color.WHITE);
    mFrame.setPadding(frameWidthInPx, frameWidthInPx, frameWidthInPx, frameWidthInPx);
    mFrame.addView(mImageView);
    mFrame.setLayoutParams(params);
    
    addView(mFrame);
  }
  
  
  /**
   * The request is recorded before any early return, so a load for an older object that finishes
   * later is ignored.
   */
  public void asyncLoadImage(ContentObject contentObject) {
    setCurrentContentObject(contentObject);

    String coStr = contentObject.toString();
    
    // If not found in static cache, get through contentobject and
    // try to cache.
    if (imageCache.containsKey(coStr)) {
      Bitmap b = imageCache.get(coStr).get();
      if (b != null) {
        switchToImage(b);
        return;
      }
    }

    // Cache miss or cleared reference: show the spinner, cancel any earlier load and start one for
    // this object.
    setDisplayedChild(PROGRESS_BAR_INDEX);
    
    if (mLoadImageAsynTask != null)
      mLoadImageAsynTask.cancel(true);
    mLoadImageAsynTask = new LoadImageAsynTask();
    mLoadImageAsynTask.execute(contentObject);
  }
  
  /**
   * Fades the bitmap in over FADE_IN_TIME ms and shows the framed image child; it touches views,
   * so it must run on the UI thread.
   */
  public void switchToImage(Bitmap thumb) {
    TransitionDrawable td = new TransitionDrawable(new Drawable[] {
        new ColorDrawable(Color.TRANSPARENT),
        new BitmapDrawable(mContext.getResources(),thumb)
    });
    mImageView.setImageDrawable(td);
    td.startTransition(FADE_IN_TIME);
    setDisplayedChild(IMAGE_VIEW_INDEX);
  }

  /**
   * Loads the thumbnail off the UI thread and caches it. The result is shown only while this
   * object is still current, so paging quickly never shows a stale image.
   */
  private class LoadImageAsynTask extends AsyncTask<ContentObject, Void, Bitmap> {
    private ContentObject co;
    @Override
    protected Bitmap doInBackground(ContentObject... cos) {
      co = cos[0];
      Bitmap thumb = co.getThumb();
      imageCache.put(co.toString(), new SoftReference<Bitmap>(thumb));
      return thumb;
    }

    @Override
    protected void onPostExecute(Bitmap b) {
      if (isCurrentContent(co)) {
        switchToImage(b);
      }
    }

  }

  /**
   * Takes the smaller whole ratio of a side to minSideLength. Ratios up to 8 round up to a power
   * of two, larger ones up to a multiple of 8. Ratios 0 or 1 give 1; 1000x600 with 100 gives 6,
   * then 8; 4000x3000 with 100 gives 30, then 32.
   */
  public static int computeSampleSize(BitmapFactory.Options options,
      int minSideLength) {
    double w = options.outWidth;
    double h = options.outHeight;

    int initialSize = (int) Math.min(Math.floor(w / minSideLength), Math
        .floor(h / minSideLength));

    if (initialSize <= 8) {
      int roundedSize = 1;
      while (roundedSize < initialSize) {
        roundedSize <<= 1;
      }

      return roundedSize;
    } else {
      return ((initialSize + 7) / 8) * 8;
    }
  }
  
  
  /**
   * Call this method to decode a ContentObject image on separate thread.
   * The bitmap is put into the static cache, keyed by the content object's
   * string form.
   */
  public static void prefetch(final ContentObject co) {
    // Returns early only for a live cached bitmap; a cleared reference falls through to a fresh
    // load.
    if (imageCache.containsKey(co.toString())) {
      Bitmap b = imageCache.get(co.toString()).get();
      if (b != null) {
        return;
      }
    }

    // Plain thread with no cancellation. It only fills the cache and never touches views.
    new Thread(new Runnable() {
      @Override
      public void run() {
        Bitmap thumb = co.getThumb();
        imageCache.put(co.toString(), new SoftReference<Bitmap>(thumb));
      }
    }).start();
  }
  
  /**
   * Method used for asyn image loader to check if the current content object
   * holds the same content object as what is passed to it. If not, we don't
   * need to keep loading any images.
   */
  public synchronized boolean isCurrentContent(ContentObject co) {
    // With nothing requested yet, no load result is wanted.
    if (currentContentObject == null)
      return false;
    return currentContentObject.equals(co);
  }
  
  public synchronized void setCurrentContentObject(ContentObject contentObject) {
    currentContentObject = contentObject;
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The ProgressBar doesn't have a fixed width/height... thus making it center-left.
    // So we set the heightMeasureSpec to be the same as the widthMesaureSpec making it
    // a square.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
  
  
}
