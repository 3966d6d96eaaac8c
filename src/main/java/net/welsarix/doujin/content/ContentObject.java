/*
 * Base type each content kind implements: a view, a thumbnail and an optional content URI.
 */
package net.welsarix.doujin.content;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

public abstract class ContentObject {

	public abstract View getView();
	public abstract Bitmap getThumb();
	public abstract Uri getContentUri();
	
}
