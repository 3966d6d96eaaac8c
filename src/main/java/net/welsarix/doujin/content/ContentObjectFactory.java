/*
 * Turns asset paths and URIs into content objects. newContentObjectFromAsset picks a type by file
 * extension and treats paths without one as folders; a folder is resolved first from its prop
 * file's type key, then from files named content and thumb inside it, and otherwise becomes a grid
 * group. Content files are themselves resolved through newContentObjectFromAsset, so folders can
 * nest.
 */
package net.welsarix.doujin.content;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Hashtable;

import net.welsarix.doujin.contentgroup.GridContentGroup;

public class ContentObjectFactory {

	private static String PROP_FILENAME = "prop";
	private static String CONTENT_FILENAME = "content";
	private static String THUMB_FILENAME = "thumb";
	private static String ASSET_FOLDER_URI_PREFIX = "file:///android_asset/";

	private Context context;

	public ContentObjectFactory(Context context) {
		this.context = context;
	}

	public ContentObject newContentObjectFromAsset(String assetPath) {
		ContentObject object = null;
		// The prop file itself is never content; such paths return null, as do unknown extensions.
		if (assetPath.endsWith("/" + PROP_FILENAME) == false) {
			// Figure out what object to construct.
			int lastPosOfDot = assetPath.lastIndexOf('.');
			if (lastPosOfDot == -1) {
				// no extension means folder
				object = newContentObjectFromAssetFolder(assetPath);
			} else {
				// Taken after the last dot and lowercased: "pics/A.JPG" gives "jpg", while
				// "my.set/page" gives "set/page", which holds a slash and so names a folder.
				String extension = assetPath.substring(lastPosOfDot + 1,
						assetPath.length()).toLowerCase();
				if (extension.contentEquals("png") || extension.contentEquals("jpg")) {
					object = new ContentAssetImage(context, assetPath, null,
							Uri.parse(ASSET_FOLDER_URI_PREFIX+assetPath));					
				} else if (extension.contentEquals("txt")) {
					object = new ContentAssetText(context, assetPath, null);
				} else {
					if (extension.indexOf('/') != -1) {
						// the dot belongs to a folder name, not to an extension
						object = newContentObjectFromAssetFolder(assetPath);
					}
				}
			}
		}
		return object;
	}

	private ContentObject newContentObjectFromAssetFolder(String assetPath) {
		ContentObject co = null;
		String thumbPath = null;
		// Read the prop file if it exists
		Hashtable<String, String> prop = parseProperties(assetPath + '/'
				+ PROP_FILENAME);
		if (prop != null) {
			String type = prop.get("type");
			if (type != null) {
				// These three types return at once, so no folder thumb is attached; any other type
				// falls through to the folder scan.
				if (type.contentEquals("web")) {
					co = new ContentWeb(context, prop.get("target"), null);
					return co;
				} else if (type.contentEquals("grid_group")) {
					return new GridContentGroup(context, assetPath);
				} else if (type.contentEquals("web_feed")) {
					co = new ContentWebFeed(context, prop.get("target"), null);
					return co;
				}
			}
		}
		// No usable prop file: look for content and thumb files in the folder.
		String[] folderList = null;
		try {
			folderList = context.getAssets().list(assetPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Entries are matched by prefix, so "content.jpg" and "thumb.png" both count; if several
		// match, the last one listed wins.
		for (int i = 0; i < folderList.length; i++) {
			if (folderList[i].startsWith(CONTENT_FILENAME)) {
				co = this.newContentObjectFromAsset(assetPath + '/'
						+ folderList[i]);
			}
			if (folderList[i].startsWith(THUMB_FILENAME)) {
				thumbPath = assetPath + '/' + folderList[i];
			}
		}
		// A thumb is attached only when a content object was also found.
		if (thumbPath != null && co != null) {
			((ThumbCustomizable) co).setThumbPath(thumbPath);
		}
		// No content file found
		if (co == null) {
			// fall back to a grid group over the folder.
			co = new GridContentGroup(context, assetPath);
		}
		return co;
	}

	private Hashtable<String, String> parseProperties(String assetPath) {
		// Returns null when the file is missing or unreadable, which callers treat as no prop
		// file.
		Hashtable<String, String> ret = new Hashtable<String, String>();
		try {
			InputStream is = context.getAssets().open(assetPath);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			int cutPos;
			while ((line = br.readLine()) != null) {
				// Splits at the first '=': "target=a=b" gives key "target" and value "a=b"; a
				// repeated key keeps its last value.
				cutPos = line.indexOf('=');
				// skip lines without a key/value pair, such as blank lines
				if (cutPos == -1) {
					continue;
				}
				ret.put(line.substring(0, cutPos),
						line.substring(cutPos + 1, line.length()));
			}
			br.close();
		} catch (FileNotFoundException e) {
			ret = null;
		} catch (IOException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	public ContentObject newContentObjectFromUri(Uri uri) {
		ContentObject contentObject = null;
		String uriStr = uri.toString();
		if (this.isAssetFolder(uriStr)) {
			contentObject = newContentObjectFromAsset(uriStr.substring(ASSET_FOLDER_URI_PREFIX.length()));
		} else {
			contentObject = new ContentUriImage(context, URI.create(uriStr));
		}
		return contentObject;
	}
	
	private boolean isAssetFolder(String uriStr) {
		return uriStr.startsWith(ASSET_FOLDER_URI_PREFIX);
	}
}
