/*
 * Shows the view of the content object left in the static currentContentObject field, and closes
 * at once if none was set, so callers must assign that field before starting this activity.
 */
package net.welsarix.doujin;

import android.app.Activity;
import android.os.Bundle;

import net.welsarix.doujin.content.ContentObject;
import net.welsarix.doujin.util.SystemUtil;

public class BlogEntryActivity extends Activity {

	public static ContentObject currentContentObject = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (currentContentObject != null) {
			setContentView(currentContentObject.getView());
		} else {
			finish();
		}
		if (SystemUtil.hasActionBar) {
			getActionBar().setDisplayHomeAsUpEnabled(true); 
		}
	}
	
}
