/*
 * Feeds a grid one ImageViewSwitcher per content object, reusing recycled views and starting an
 * async image load only when the recycled view holds a different object. getItem returns the
 * position itself, not the object. A background helper walks up to 100 objects on each side of a
 * position, last index first, and prefetches them only for local content, when fromUrl is false.
 */
package net.welsarix.doujin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.welsarix.doujin.content.ContentObject;

public class GridContentGroupAdapter extends BaseAdapter {

	private Context mContext = null;

	private ArrayList<ContentObject> contentObjects = null;

	private static final boolean PREFETCH_ENABLE = false;

	private static final int PREFECTH_SIZE = 100;

	private static final int PREFECTH_FREQ = 50;

	private boolean fromUrl = false;

	public GridContentGroupAdapter(Context context,
			ArrayList<ContentObject> contentObjects, boolean fromUrl) throws Exception {
		this.mContext = context;
		this.contentObjects = contentObjects;
		this.fromUrl = fromUrl;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return contentObjects != null ? contentObjects.size() : 0;
	}

	@Override
	public Object getItem(int item) {
		return item;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ImageViewSwitcher viewSwitcher;

		if (convertView == null) {
			viewSwitcher = new ImageViewSwitcher(mContext);
		} else {
			viewSwitcher = (ImageViewSwitcher) convertView;
		}
		ContentObject co = contentObjects.get(pos);
		// When the switcher already holds this object, the load is not restarted each time the
		// grid asks for the same position.
		if (!viewSwitcher.isCurrentContent(co)) {
			viewSwitcher.setCurrentContentObject(co);
			viewSwitcher.asyncLoadImage(contentObjects.get(pos));
		}

		return viewSwitcher;
	}

	private void asyncPrefetchForwardBackward(final int pos) {

		new Thread() {
			@Override
			public void run() {
				// With pos 30 and 500 objects, the range is 0 to 130 exclusive, so indexes 129
				// down to 0 are prefetched.
				int prefecthFirst = Math.max(pos - PREFECTH_SIZE, 0);
				int prefetchLast = Math.min(pos + PREFECTH_SIZE,
						contentObjects.size());

				// Prefetch local content around pos, from the last index down
				if (!fromUrl) {
					for (int i = prefetchLast - 1; i >= prefecthFirst; i--) {
						ContentObject co = contentObjects.get(i);
						ImageViewSwitcher.prefetch(co);
					}
				}
			};
		}.start();
	}
}
