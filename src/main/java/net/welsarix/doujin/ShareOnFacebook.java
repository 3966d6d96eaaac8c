/*
 * Posts a share message with a link to the user's Facebook feed, then closes itself. onCreate
 * builds the Facebook client and restores any token and expiry saved in private preferences. A
 * valid session posts at once; otherwise a forced login dialog runs first, and its listener saves
 * the new credentials before posting. postToWall and each listener failure path show a toast and
 * call finish, so the activity does not stay open after an attempt.
 */
package net.welsarix.doujin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/*
 * Shares the comic via Facebook.
 */
public class ShareOnFacebook extends Activity {    
    private static final String APP_ID = "YOUR_FACEBOOK_APP_ID"; // replace with your app id
    private static final String[] PERMISSIONS =
        new String[] { "publish_stream" };
 
    /**
     * Preference keys under which saveCredentials writes and restoreCredentials reads the token
     * and its expiry; KEY names the preferences file itself.
     */
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";
    private static final String KEY = "facebook-credentials";
     
    private Facebook facebook;
     
    /**
     * Function that saves the Facebook Credentials in the Preferences
     */
    public boolean saveCredentials(Facebook facebook) {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, facebook.getAccessToken());
        editor.putLong(EXPIRES, facebook.getAccessExpires());
        return editor.commit();
    }
     
    /**
     * Function that restores the Facebook Credentials from Preferences
     */
    public boolean restoreCredentials(Facebook facebook) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
        // With no stored expiry the default passed is 12 * 60 * 60 * 1000 = 43,200,000; with no
        // stored token, null is passed.
        facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 12 * 60 * 60 * 1000));
        return facebook.isSessionValid();
    }
  
    /** Called when the activity is first created. Logs the user in first if
     *  there is no valid session, then posts to the wall. */   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
        // use your app id
        facebook = new Facebook(APP_ID); 
        // Must run before the session check below; its returned validity is dropped, and validity
        // is read again from the client just after.
        restoreCredentials(facebook);
         
        requestWindowFeature(Window.FEATURE_NO_TITLE);
         
        if (!facebook.isSessionValid()) {
            loginAndPostToWall();         
        } 
        else {
            postToWall();
        }
    }
 
    /**
     * Function that logs the user and start the post dialog
     */
    public void loginAndPostToWall() {
        // The result arrives through LoginDialogListener, which owns both the success path and
        // every failure path.
        facebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
    }
 
    /**
     * Function that posts the message on wall
     */
    public void postToWall() {
        String message = ShareOnFacebook.this.getString(R.string.read_comic);
        // Tags the shared link with a share parameter; the suffix begins with '&' and is appended
        // without checking the resource's form.
        String link = ShareOnFacebook.this.getString(R.string.publication_page_url) + "&share=androidFbShare";
         
        final Bundle parameters = new Bundle();
        parameters.putString("message", message);
        parameters.putString("link",link);
                                                       
        try {
            // The result of this profile request is discarded; any exception it throws skips the
            // feed post and goes to the failure toast.
            facebook.request("me");
            String response = facebook.request("me/feed", parameters, "POST");
            Log.d("Tests", "got response: " + response);
            // A null, empty or literal "false" reply counts as a failed post and shows a fixed
            // message; any other text is taken as success.
            if (response == null || response.equals("") || response.equals("false")) {
                showToast("Blank response.");
            } else {
                showToast(getString(R.string.shared_to_fb));
            }
            finish();
        } catch (Exception e) {
            Log.d("Failed","Failed to post to wall!");
            showToast(getString(R.string.share_fail));
            e.printStackTrace();
            finish();
        }       
    }
 
    private void showToast(String message){
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }
     
    class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
            saveCredentials(facebook);
            postToWall();
        }
     
        public void onFacebookError(FacebookError error) {
            showToast(getString(R.string.fb_auth_fail));
            finish();
        }
         
        public void onError(DialogError error) {
            showToast(getString(R.string.fb_connect_fail));
            finish();
        }
     
        public void onCancel() {
            showToast(getString(R.string.fb_auth_cancel));
            finish();
        }
    }
}
