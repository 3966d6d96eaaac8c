/*
 * Builds the large first row of the post list: a fixed-height, center-cropped image with the post
 * title pinned to its bottom edge over a translucent black band. setBlogEntry takes the src of the
 * first img in the post's HTML, opens that image's locally stored copy through HashedWebDownloader
 * and decodes it. When there is no img, no stored file or no decodable image, the view switches to
 * text only. In that mode the image view is removed and the band becomes transparent.
 */
package net.welsarix.doujin.content.blog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.welsarix.doujin.R;
import net.welsarix.doujin.util.HashedWebDownloader;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Represents the Hero Blog article. Example: blog entry image on top,
 * title floating "on" top of the image (but below the image)
 * 
 */
public class BlogEntryHeroView extends RelativeLayout {

	private TextView mTextView;
	private ImageView mImageView;
	private Context mContext;
	private static int IMAGE_VIEW_HEIGHT_DP = 200;
	/**
	 * ARGB color: black with alpha 0x99, so the image shows through behind the title.
	 */
	private static int TEXT_VIEW_BG_COLOR = 0x99000000;

	public BlogEntryHeroView(Context context) {
		super(context);
		mContext = context;

		float scale = getContext().getResources().getDisplayMetrics().density;
		// Converts dp to pixels, rounding to the nearest pixel. At density 2.0, 200 * 2.0 + 0.5
		// gives 400 px.
		int imageViewHeightPx = (int) (IMAGE_VIEW_HEIGHT_DP * scale + 0.5f);
		
		// Main ImageView
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams ivLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, imageViewHeightPx);
		mImageView.setLayoutParams(ivLayoutParam);
		addView(mImageView);
		
		// Shared TextView
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		mTextView = (TextView) inflater.inflate(R.layout.blog_entry_small, null);
		RelativeLayout.LayoutParams tvLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the title to the bottom edge, so it sits over the lower part of the image.
		tvLayoutParam.addRule(ALIGN_PARENT_BOTTOM);
		mTextView.setLayoutParams(tvLayoutParam);
		mTextView.setBackgroundColor(TEXT_VIEW_BG_COLOR);
		addView(mTextView);
	}

	public void setBlogEntry(BlogEntry blogEntry) {
		mTextView.setText(blogEntry.getTitle());

		// Parse first image source and set
		String firstImage = getFirstImageUrl(blogEntry);

		System.out.println("FirstImage: " + firstImage);

		if (firstImage == null) {
			// No image defined in blog content. Image-less mode!
			switchToImagelessMode();
		} else {
			InputStream is = HashedWebDownloader
					.getHashedFileInputStream(firstImage, mContext);

			if (is == null) {
				// No image available. Image-less mode!
				switchToImagelessMode();
			} else {
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// The decoder gives null, not an error, for a file that is not an image.
					if (bitmap == null) {
						throw new IOException("Not an image: " + firstImage);
					}
					mImageView.setImageBitmap(bitmap);
					// Restores the band, since an earlier switch to text-only mode may have made
					// it transparent.
					mTextView.setBackgroundColor(TEXT_VIEW_BG_COLOR);
				} catch (Exception e) {
					// If there is a problem with decoding image, Image-less
					// mode!
					switchToImagelessMode();
					e.printStackTrace();
				}
			}
		}
	}

	private void switchToImagelessMode() {
		// Only the title remains in the layout.
		removeView(mImageView);
		mTextView.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * @return the src of the first img in the entry content, or null if image not found
	 */
	private static String getFirstImageUrl(BlogEntry blogEntry) {
		String result = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Wrapping the content gives the parser one root element, so content with several
			// top-level tags can still be read. Content that is not well-formed XML throws, and
			// the method then returns null.
			InputSource is = new InputSource(new StringReader("<html>" + blogEntry.getContent() + "</html>"));
			Document document = builder.parse(is);
			NodeList images = document.getElementsByTagName("img");

			// Checks images in document order and keeps the first one that has a src.
			for (int i = 0; i < images.getLength(); i++) {
				Node image = images.item(i);
				Node src = image.getAttributes().getNamedItem("src");
				if (src != null) {
					String srcStr = src.getNodeValue();
					if (srcStr != null) {
						result = srcStr;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
