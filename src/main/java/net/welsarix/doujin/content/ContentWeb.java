/*
 * Shows a URL in a WebView with built-in zoom controls and decodes an optional thumbnail from an
 * asset path.
 */
package net.welsarix.doujin.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;

public class ContentWeb extends ContentObject implements ThumbCustomizable {
	
	private Context context;
	private String url;
	private String thumbPath = null;
	
	public ContentWeb(Context context, String url,
			String thumbPath) {
		this.url = url;
		this.thumbPath = thumbPath;
		this.context = context;
	}

	@Override
	public View getView() {
		WebView wv = new WebView(this.context);
		// Loading runs in the background, so the view is returned before the page has finished.
		wv.loadUrl(url);		
		wv.getSettings().setBuiltInZoomControls(true);
		return wv;
	}

	@Override
	public Bitmap getThumb() {
		Bitmap b = null;
		// No path, or an asset that fails to open, gives null; the thumb is decoded at full size
		// without sampling.
		if (thumbPath != null) {
			try {
				InputStream is = context.getAssets().open(thumbPath);
				BitmapFactory.Options options = new BitmapFactory.Options();
				b = BitmapFactory.decodeStream(is, null, options);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	@Override
	public String toString() {
		// Identified by its URL.
		return new StringBuilder(this.getClass().getName()).append('@')
				.append(url).toString();
	}

	@Override
	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	@Override
	public Uri getContentUri() {
		// No content URI is offered for web pages.
		return null;
	}
}
