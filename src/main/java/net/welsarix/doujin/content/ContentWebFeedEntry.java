/*
 * Turns one BlogEntry into a dark WebView page: the title as a heading, then the entry's content.
 * There is no thumbnail or content URI, so both of those getters return null.
 */
package net.welsarix.doujin.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import net.welsarix.doujin.content.blog.BlogEntry;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * One blog entry shown in a WebView: its title, then its HTML content.
 */
public class ContentWebFeedEntry extends ContentObject {

	private Context context;
	private BlogEntry entry;

	public ContentWebFeedEntry(Context context, BlogEntry entry) {
		this.context = context;
		this.entry = entry;
	}

	@Override
	public View getView() {
		StringBuilder html = new StringBuilder();
		html.append("<body style=\"background: #000; color: #CCC;\"><h2>");
		// Only the title is escaped; the content is appended as it is, so its markup renders as
		// markup.
		html.append(StringEscapeUtils.escapeHtml4(entry.getTitle()));
		html.append("</h2>").append(entry.getContent()).append("</body>");
		WebView wv = new WebView(this.context);
		wv.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
		return wv;
	}

	@Override
	public Bitmap getThumb() {
		return null;
	}

	@Override
	public Uri getContentUri() {
		return null;
	}
}
