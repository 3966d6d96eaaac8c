/*
 * Shows a text asset as a dark HTML page in a WebView and offers an optional thumbnail decoded
 * from a separate asset. Each line of the file is HTML-escaped and followed by a break, so markup
 * in the text shows literally and line breaks survive.
 */
package net.welsarix.doujin.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringEscapeUtils;

public class ContentAssetText extends ContentObject implements ThumbCustomizable {
	
	private Context context;
	private String textPath;
	private String thumbPath = null;
	
	public ContentAssetText(Context context, String textPath,
			String thumbPath) {
		this.textPath = textPath;
		this.thumbPath = thumbPath;
		this.context = context;
	}

	@Override
	public View getView() {
		StringBuilder text = new StringBuilder();
		// The meta tag declares UTF-8 so non-ASCII text renders correctly. The page is given with
		// loadDataWithBaseURL, as loadData would take it for a URL that the '#' colours end.
		text.append("<body style=\"background: #000; color: #CCC; font-size: 20px;\"><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
		try {
			InputStream is = context.getAssets().open(textPath);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			// For example, the line "a < b" becomes "a &lt; b<br>".
			while ((line = br.readLine()) != null) {
				text.append(StringEscapeUtils.escapeHtml4(line));
				text.append("<br>");
			}
			br.close();
		} catch (IOException e) {
			// On a read error the page still shows the lines read so far.
			e.printStackTrace();
		}
		text.append("</body>");
		WebView wv = new WebView(this.context);
		wv.loadDataWithBaseURL(null, text.toString(), "text/html", "UTF-8", null);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		return wv;
	}

	@Override
	public Bitmap getThumb() {
		Bitmap b = null;
		// Without a thumb path, or when the thumb asset fails to open, the result is null; the
		// thumb is decoded at full size.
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
		return new StringBuilder(this.getClass().getName()).append('@')
				.append(this.textPath).toString();
	}

	@Override
	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	/**
	 * No content URI is offered for text.
	 */
	@Override
	public Uri getContentUri() {
		return null;
	}
}
