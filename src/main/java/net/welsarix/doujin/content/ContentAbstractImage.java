/*
 * Builds image views and thumbnails from streams that subclasses supply, decoding each bitmap in
 * two passes: first only the bounds, to pick a sample size against a width limit, then the pixels.
 * Subclasses must return a fresh stream on every call, because the bounds pass consumes its
 * stream.
 */
package net.welsarix.doujin.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import net.welsarix.doujin.EnchancedImageView;
import net.welsarix.doujin.ImageViewSwitcher;

public abstract class ContentAbstractImage extends ContentObject {

	private Context context;
	/**
	 * Width limit handed to computeSampleSize for full views; thumbnails use 250 instead.
	 */
	private static final int RESAMPLE_MAX_WIDTH = 1200;
	private static final boolean RESAMPLE_ENABLE = true;

	public ContentAbstractImage(Context context) {
		this.context = context;
	}

	@Override
	public View getView() {
		EnchancedImageView iv = new EnchancedImageView(this.context);
		InputStream is = getImageInputStream();
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (RESAMPLE_ENABLE) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			options.inSampleSize = ImageViewSwitcher.computeSampleSize(options,
					RESAMPLE_MAX_WIDTH);
			options.inJustDecodeBounds = false;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		is = getImageInputStream();
		// Decodes from a freshly opened stream, since the bounds pass read the earlier one to its
		// end.
		Bitmap b = BitmapFactory.decodeStream(is, null,
				options);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		iv.setImageBitmap(b);
		return iv;
	}

	@Override
	public Bitmap getThumb() {
		Bitmap b = null;
		InputStream thumbStream = getThumbInputStream();
		// A dedicated thumb stream takes priority; without one the full image is used and
		// downsampled.
		InputStream is = (thumbStream == null) ? getImageInputStream()
				: thumbStream;
		// An image that cannot be opened, such as a web image that is not found, has no thumb.
		if (is == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (RESAMPLE_ENABLE) {
			// A dedicated thumb is decoded at full size; only the fallback image gets the bounds
			// pass against 250.
			if (thumbStream == null) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, options);
				options.inSampleSize = ImageViewSwitcher.computeSampleSize(
						options, 250);
				options.inJustDecodeBounds = false;
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				is = getImageInputStream();
			}
		}
		b = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Must return a new, unread stream on each call, or null when the image cannot be opened.
	 */
	protected abstract InputStream getImageInputStream();

	/**
	 * May return null, which makes getThumb fall back to the image.
	 */
	protected abstract InputStream getThumbInputStream();
}
