/*
 * Reads an image from a file path taken from a java.net.URI, leaving downsampling to the shared
 * image code.
 */
package net.welsarix.doujin.content;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;

public class ContentUriImage extends ContentAbstractImage  {

	private Context context;
	private URI image;

	public ContentUriImage(Context context, URI imageUri) {
		super(context);
		this.image = imageUri;
		this.context = context;
	}

	public String toString() {
		return new StringBuilder(this.getClass().getName()).append('@')
				.append(this.image.getPath()).toString();
	}

	@Override
	protected InputStream getImageInputStream() {
		InputStream is = null;
		File f;
		try {
			f = new File(image.getPath());
			is = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d("ContentUriImage", "Cannot open image file.");
		}
		return is;
	}

	/**
	 * No thumb of its own, so thumbnails come from the full image at width 250.
	 */
	@Override
	protected InputStream getThumbInputStream() {
		return null;
	}

	@Override
	public Uri getContentUri() {
		return null;
	}
}
