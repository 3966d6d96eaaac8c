/*
 * Supplies ContentAbstractImage's image and thumbnail streams by opening the two URLs directly,
 * and gives the full image URL as its content URI.
 */
package net.welsarix.doujin.content;

import android.net.Uri;

import java.io.InputStream;
import java.net.URL;

/**
 * Image on the web, with a separate thumbnail URL. It is made without a context, so it serves
 * thumbnails only.
 */
public class ContentWebImage extends ContentAbstractImage {

	private String imageUrl;
	private String thumbUrl;

	public ContentWebImage(String imageUrl, String thumbUrl) {
		super(null);
		this.imageUrl = imageUrl;
		this.thumbUrl = thumbUrl;
	}

	@Override
	public String toString() {
		// Prints the class name and the image URL, so two objects for the same image print alike.
		return new StringBuilder(this.getClass().getName()).append('@')
				.append(this.imageUrl).toString();
	}

	@Override
	protected InputStream getImageInputStream() {
		return openUrl(imageUrl);
	}

	@Override
	protected InputStream getThumbInputStream() {
		return openUrl(thumbUrl);
	}

	/**
	 * Returns null when the URL cannot be opened.
	 */
	private static InputStream openUrl(String url) {
		try {
			// Any failure, a malformed URL included, yields null instead of an exception, so
			// callers must check the stream for null.
			return new URL(url).openStream();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Uri getContentUri() {
		return Uri.parse(imageUrl);
	}
}
