/*
 * Builds a content object from the asset path in the launching intent's "contentPath" extra
 * through ContentObjectFactory, and shows that object's view as the whole screen.
 */
package net.welsarix.doujin;

import android.app.Activity;
import android.os.Bundle;

import net.welsarix.doujin.content.ContentObject;
import net.welsarix.doujin.content.ContentObjectFactory;

public class ContentActivity extends Activity 
{	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		ContentObjectFactory cof = new ContentObjectFactory(this);
		String contentPath = getIntent().getExtras().getString("contentPath");
		
		ContentObject contentObject = cof.newContentObjectFromAsset(contentPath);
		setContentView(contentObject.getView());
	}
	
}
