/*
 * Shows a web feed as a scrollable list of posts, keeping a serialized copy of the posts in
 * app-private storage between runs. getView restores the cached Blog, binds it to a ListView
 * through BlogEntryListAdapter and, when online, starts a background thread that downloads the
 * feed and streams it through MyXMLHandler. The handler collects the downloaded posts into a
 * separate Blog. At the end of the document it posts a merge into the shared Blog to the UI
 * thread. The fetch thread then posts a second task that refreshes the list and saves the file, so
 * the merge always runs before the refresh and the save. Tapping a row hands the chosen entry to
 * BlogEntryActivity through a static field.
 */
package net.welsarix.doujin.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.welsarix.doujin.BlogEntryActivity;
import net.welsarix.doujin.R;
import net.welsarix.doujin.content.blog.Blog;
import net.welsarix.doujin.content.blog.BlogEntry;
import net.welsarix.doujin.content.blog.BlogEntryHeroView;
import net.welsarix.doujin.util.HttpUtil;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ContentWebFeed extends ContentObject implements ThumbCustomizable {
	private String url;
	private String thumbPath = null;
	/**
	 * Replaced by loadBlog in getView; the adapter and the parser's merge must both refer to the
	 * object held here at that time.
	 */
	private Blog blog = new Blog();
	private BlogEntryListAdapter adapter;
	private Context context;
	/**
	 * Name of the private file that holds the serialized Blog; every feed instance reads and
	 * writes this same file.
	 */
	private static String BLOG_SAVE_FILE = "blog";
	ListView listView;
	
	public ContentWebFeed(Context context, String feedUrl, String thumbPath) {
		this.url = feedUrl;
		this.thumbPath = thumbPath;
		this.context = context;
	}

	@Override
	public Uri getContentUri() {
		// Web feeds have no content URI
		return null;
	}

	@Override
	public View getView() {
		// Must run before the adapter is built, because loadBlog swaps in a new Blog object that
		// the adapter then keeps.
		loadBlog();

		this.listView = new ListView(context);
		this.adapter = new BlogEntryListAdapter(blog);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toBlogEntry(position);
			}
		});
		
		// Check network
		if (!HttpUtil.isOnline(context)) {
			// Offline, only the cached entries are shown and no fetch is started.
			Toast toast = Toast.makeText(context, context.getString(R.string.blog_offline), Toast.LENGTH_LONG);
			toast.show();
		} else {

			// Fetch and parse XML
			new Thread(new Runnable() {
				@Override
				public void run() {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					try {
						SAXParser sp = spf.newSAXParser();

						XMLReader xr = sp.getXMLReader();
						// Do not resolve external entities from the remote feed
						try {
							xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (SAXException e) {
							e.printStackTrace();
						}
						xr.setContentHandler(new MyXMLHandler());

						// Add Last Updated parameter in url (If available), for this request alone
						String feedUrl = url;
						// With a stored update time, only posts changed since then are requested,
						// ordered by update time; without one, the whole feed is fetched.
						if (blog.getLastUpdate() != null) {
							SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss.SSS");
							Calendar cal = Calendar.getInstance();
							cal.setTime(blog.getLastUpdate());
							// Converts local time to UTC using the zone's raw offset and adds one
							// second. For example, 12:00:00.000 stored in a UTC+2 zone becomes
							// 10:00:01.000.
							Date utcDate = new Date(cal.getTimeInMillis() - cal.getTimeZone().getRawOffset() + 1000);
							feedUrl += "?updated-min=" + sdf.format(utcDate) + "&orderby=updated";
						}

						URL url = new URL(feedUrl);
						// The response is always decoded as UTF-8, whatever charset the server
						// declares.
						InputStreamReader isr = new InputStreamReader(url.openStream(), Charset.forName("utf-8"));
						try {
							xr.parse(new InputSource(isr));
						} finally {
							isr.close();
						}
					} catch (Exception e) {
						// If the download or the parse fails, endDocument may never run and no
						// merge is posted, but the refresh-and-save task below still runs and
						// rewrites the cached blog unchanged.
						e.printStackTrace();
					}

					// Saved after the merge, which the parser has posted to the UI thread before this.
					listView.post(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
							saveBlog();
						}
					});
				}
			}).start();
		}
		return listView;
	}

	@Override
	public Bitmap getThumb() {
		Bitmap bitmap = null;
		if (thumbPath != null) {
			try {
				InputStream is = context.getAssets().open(thumbPath);
				BitmapFactory.Options options = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeStream(is, null, options);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		return bitmap;
	}
	
	@Override
	public String toString() {
		return this.getClass().getName() + "@" + this.url;
	}
	
	/**
	 * The first row uses a large image view and every later row uses a one-line title view.
	 */
	public class BlogEntryListAdapter extends BaseAdapter {
		private Blog blog;
		private final static int HERO = 0;
		private final static int NORMAL = 1;

		public BlogEntryListAdapter(Blog blog) {
			this.blog = blog;
		}

		@Override
		public int getCount() {
			return blog.entrySize();
		}

		@Override
		public Object getItem(int pos) {
			blog.getEntries().get(pos);
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public int getViewTypeCount() {
			// With two view types, ListView only passes back a recycled view of the same type, so
			// the casts in getView match the row kind.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? HERO : NORMAL;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;

			if (position == 0) { // First item
				BlogEntryHeroView bevh = null;

				if (convertView == null) {
					bevh = new BlogEntryHeroView(context);
					v = bevh;
				} else {
					bevh = (BlogEntryHeroView) convertView;
					v = bevh;
				}
				bevh.setBlogEntry(blog.getEntries().get(position));
				
			} else {
				TextView v2 = null;
				
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService
							(Context.LAYOUT_INFLATER_SERVICE);
					// Inflated without a parent; the ListView attaches it when the row is
					// returned.
					v2 = (TextView) inflater.inflate(R.layout.blog_entry_small, null);
				} else {
					v2 = (TextView) convertView;
				}
				v2.setText(blog.getEntries().get(position).getTitle());
				v = v2;
			}

			return v;
		}
	}	

	private void loadBlog() {
		try {
			FileInputStream fis = context.openFileInput(BLOG_SAVE_FILE);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// Any failure, such as a missing file or a stored class that no longer matches, falls
			// through to an empty Blog.
			blog = (Blog) ois.readObject();
			ois.close();
		} catch (Exception e) {
			blog = new Blog();
		}
	}
	
	private void saveBlog() {
		try {
			// MODE_PRIVATE replaces any earlier contents of the file.
			FileOutputStream fos = context.openFileOutput(BLOG_SAVE_FILE, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(blog);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	private void toBlogEntry(int position) {
		// The Intent carries no data; the activity reads the entry from this static field.
		BlogEntryActivity.currentContentObject = new ContentWebFeedEntry(
				context, blog.getEntries().get(position));
		Intent i = new Intent(context, BlogEntryActivity.class);
		context.startActivity(i);
	}
	
	@Override
	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public class MyXMLHandler implements ContentHandler {
		/**
		 * The pattern expects milliseconds and a numeric zone suffix. Dates in any other form fail
		 * to parse, and that failure is only logged.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		/**
		 * Recreated at each tracked start tag, so it only holds the text of the element currently
		 * being read.
		 */
		private StringBuilder sb;
		private boolean inTitle = false;
		private boolean inContent = false;
		private boolean inUpdated = false;
		private boolean inEntryId = false;
		private boolean inEntryPublished = false;
		private Blog updatedBlog = new Blog();
		private BlogEntry currentEntry;
	
		/**
		 * SAX may split one element's text over several calls, so the text is appended rather than
		 * assigned.
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (inTitle && currentEntry != null) {
				sb.append(ch, start, length);
			}
			if (inContent && currentEntry != null) {
				sb.append(ch, start, length);
			}
			// Only the feed-level updated element is read; updated elements inside an entry are
			// ignored.
			if (inUpdated && currentEntry == null) {
				sb.append(ch, start, length);
			}
			if (inEntryId && currentEntry != null) {
				sb.append(ch, start, length);
			}
			if (inEntryPublished && currentEntry != null) {
				sb.append(ch, start, length);				
			}
		}
	
		public void endDocument() throws SAXException {
			// Merged on the UI thread, where the list reads the entries.
			listView.post(new Runnable() {
				@Override
				public void run() {
					// The stored update time is replaced even when the feed gave none, which
					// leaves it null, so the next fetch requests the full feed.
					blog.setLastUpdate(updatedBlog.getLastUpdate());
			
					List<BlogEntry> updatedEntries = updatedBlog.getEntries();
					List<BlogEntry> entries = blog.getEntries();
			
					// Insert/Replace entries in correct position
					for (int j = 0; j < updatedEntries.size(); j ++ ) {
						BlogEntry updatedEntry = updatedEntries.get(j);
						boolean found = false;
						for (int i = 0 ; i < entries.size(); i++) {
							// Entries are matched by id. For example, cached A,B merged with
							// downloaded B',C gives A,B',C before the sort, with B' taking B's
							// slot.
							if (updatedEntry.getId().contentEquals(entries.get(i).getId())) {
								entries.set(i, updatedEntry);
								found = true;
								break;
							}
						}
						if (!found) {
							blog.addEntry(updatedEntry);
						}
					}

					// Sort entries in correct order
					blog.sortInPublishedOrder();
				}
			});
		}
	
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// A feed-level title clears the flag but is not stored, because only entry titles are
			// kept.
			if (localName.contentEquals("title")) {
				if (currentEntry != null) {
					currentEntry.setTitle(sb.toString());
				}
				inTitle = false;
			} else
			if (localName.contentEquals("entry")) {
				// A finished entry is added to the download-only Blog. The shared Blog is only
				// changed in the merge posted by endDocument.
				updatedBlog.addEntry(currentEntry);
				currentEntry = null;
			} else
			if (localName.contentEquals("content")) {
				currentEntry.setContent(sb.toString());
				inContent = false;
			} else
			if (localName.contentEquals("updated") && currentEntry == null) {
				try {
					Date lastUpdated = sdf.parse(sb.toString());
					updatedBlog.setLastUpdate(lastUpdated);
				} catch (Exception e) {
					e.printStackTrace();
				}
				inUpdated = false;
			} else 
			if (localName.contentEquals("id") && currentEntry != null) {
				currentEntry.setId(sb.toString());
				inEntryId = false;
			} else
			if (localName.contentEquals("published") && currentEntry != null) {
				try {
					Date published = sdf.parse(sb.toString());
					currentEntry.setPublished(published);
				} catch (Exception e) {
					e.printStackTrace();
				}
				inEntryPublished = false;
			}
		}
	
		public void endPrefixMapping(String prefix) throws SAXException {
		}
	
		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		}
	
		public void processingInstruction(String target, String data) throws SAXException {
		}
	
		public void setDocumentLocator(Locator locator) {
		}
	
		public void skippedEntity(String name) throws SAXException {
		}
	
		public void startDocument() throws SAXException {
		}
	
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			if (localName.contentEquals("title")) {
				inTitle = true;
				sb = new StringBuilder();
			} else
			if (localName.contentEquals("entry")) {
				// Marks the start of an entry; the id, published and title checks depend on this
				// field being non-null.
				currentEntry = new BlogEntry();
			} else
			if (localName.contentEquals("content")) {
				sb = new StringBuilder();
				inContent = true;
			} else
			if (localName.contentEquals("updated") && currentEntry == null) {
				sb = new StringBuilder();
				inUpdated = true;
			} else 
			if (localName.contentEquals("id") && currentEntry != null) {
				sb = new StringBuilder();
				inEntryId = true;
			} else 
			if (localName.contentEquals("published") && currentEntry != null) {
				sb = new StringBuilder();
				inEntryPublished  = true;
			}
		}
	
		public void startPrefixMapping(String prefix, String uri) throws SAXException {
		}
	}
}
