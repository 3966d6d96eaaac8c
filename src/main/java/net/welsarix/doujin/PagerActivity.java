package net.welsarix.doujin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import net.welsarix.doujin.content.ContentObjectFactory;
import net.welsarix.doujin.contentgroup.GridContentGroup;

/*
 * A regular android activity used to be the holder of the content pager.
 * This is the most commonly used to display and navigate between images.
 * 
 * To use PagerActivity, a bundle must be passed along via putExtras.
 * The bundle should contain 2 keys.
 *  1. "pos" - The position of the image to be displayed.
 *  2. "contentPath" - The path used to "generate" the content for the viewpager.
 */
public class PagerActivity extends FragmentActivity {

  ContentPager mImageViewPager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Hide notification bar on phone.
    requestWindowFeature(Window.FEATURE_NO_TITLE);  
    // requestWindowFeature above must come before setContentView below, or Android throws.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        WindowManager.LayoutParams.FLAG_FULLSCREEN);  
    
    Bundle bundle = getIntent().getExtras();
    // After rotation or a restart the saved pager position wins; otherwise the "pos" extra is
    // used. The extras bundle must be present in both cases, since contentPath is read from it.
    int position = (savedInstanceState == null) ? 
            bundle.getInt("pos") : savedInstanceState.getInt("OrientationPos", bundle.getInt("pos"));
    String contentPath = bundle.getString("contentPath");
    ContentObjectFactory cof = new ContentObjectFactory(this);
    // The asset at contentPath must resolve to a GridContentGroup, or this cast throws.
    GridContentGroup gridContentGroup = (GridContentGroup) cof.newContentObjectFromAsset(contentPath);
    
    setContentView(R.layout.image_view_pager);
    
    mImageViewPager = (ContentPager) findViewById(R.id.contentPager);
    ContentPagerAdapter imagePagerAdapter = new ContentPagerAdapter(
        getSupportFragmentManager());

    imagePagerAdapter.setContentObjects( 
        gridContentGroup.getContentObjects());
    mImageViewPager.setAdapter(imagePagerAdapter);
    mImageViewPager.setCurrentItem(position);
  }
  
  @Override
  public void onBackPressed() {
      super.onBackPressed();
      // Runs right after super.onBackPressed so the exit uses the zoom-fade animation.
      overridePendingTransition(0, R.animator.zoom_fade_out); //animation out
  }

  @Override  
  public void onSaveInstanceState(Bundle outState){
 
      // Saved under the key that onCreate reads back.
      outState.putInt("OrientationPos", mImageViewPager.getCurrentItem());       
      super.onSaveInstanceState(outState);
  }
  
  /** 
   * This function starts the ShareOnFacebook Activity
   */
  public void startShareOnFacebook(View button){
      Intent intent = new Intent(this.getApplicationContext(), ShareOnFacebook.class);
      startActivity(intent);
  }
}
