package net.welsarix.doujin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * The Splash Screen shown during startup.  It times itself out after _splashTime.
 * Child activity should handle preloading resources and decide a better time out.
 */
public class SplashActivity extends Activity {
  protected boolean _active = true;
  protected int _splashTime = 5000; // time to display the splash screen in ms
  /**
   * Volatile because onStop writes it on the UI thread while the splash thread reads it.
   */
  volatile boolean  splashStopped = false;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Hide notification bar on phone
    requestWindowFeature(Window.FEATURE_NO_TITLE);  
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        WindowManager.LayoutParams.FLAG_FULLSCREEN);  

    setContentView(R.layout.splash);

    final SplashActivity activity = this;

    // thread for displaying the SplashScreen
    Thread splashThread = new Thread() {
      @Override
      public void run() {
        try {
          // Polls every 100 ms, so a touch clearing _active ends the wait within 100 ms; 5000 ms
          // allows 50 rounds.
          while (_splashTime > 0 && _active) {
            sleep(100);

            // decrement 100ms
            _splashTime -= 100;
          }
        } catch (InterruptedException e) {
          // The finally block still runs after this return, so an interrupt also leads on to the
          // next activity.
          return;
        } finally {
          Intent intent = new Intent(activity, ContentActivity.class);
          Bundle bundle = new Bundle();
          bundle.putString("contentPath", "content");
          intent.putExtras(bundle);
          // The splash always finishes. The next activity starts only if onStop has not run, so
          // leaving the splash does not bring the app back.
          finish();
          if (!splashStopped) {
            startActivity(intent);
            overridePendingTransition(R.animator.fade_in, R.animator.fade_out);
          }
        }
      }
    };

    splashThread.start();
  }
  
  @Override
  protected void onStop() {
    super.onStop();
    splashStopped = true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      _active = false;
    }
    // Returning false leaves the touch unconsumed; it only shortens the wait.
    return false;
  }
}
