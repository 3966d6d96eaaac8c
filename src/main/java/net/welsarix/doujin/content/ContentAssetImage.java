/*
 * Supplies asset streams to the shared image decoding, with an optional separate thumb asset, and
 * keeps a share URI for getContentUri.
 */
package net.welsarix.doujin.content;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ContentAssetImage extends ContentAbstractImage implements
		ThumbCustomizable {

	private String imagePath;
	private String thumbPath;
	private Context context;
	private Uri uri;

	public ContentAssetImage(Context context, String imagePath,
			String thumbPath, Uri shareUri) {
		super(context);
		this.imagePath = imagePath;
		this.thumbPath = thumbPath;
		this.context = context;
		this.uri = shareUri;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	@Override
	public String toString() {
		return new StringBuilder(this.getClass().getName()).append('@')
				.append(this.imagePath).toString();
	}

	/**
	 * Opens the asset anew on each call; a missing asset is logged and yields null.
	 */
	@Override
	protected InputStream getImageInputStream() {
		InputStream is = null;
		try {
			is = context.getAssets().open(imagePath);
		} catch (IOException e) {
			Log.d("ContentAssetImage", "Cannot open image file.");
		}
		return is;
	}

	/**
	 * With no thumb path this returns null, so the base class downsamples the full image instead.
	 */
	@Override
	protected InputStream getThumbInputStream() {
		InputStream is = null;
		if (thumbPath != null) {
			try {
				is = context.getAssets().open(thumbPath);
			} catch (IOException e) {
				Log.d("ContentAssetImage", "Cannot open thumb file.");
			}
		}
		return is;
	}

	@Override
	public Uri getContentUri() {
		return uri;
	}
}
