/*
 * Supplies the pager with one ContentFragment per content object plus a final SharePageFragment,
 * so the count is the list size plus one; for example, 3 objects give pages 0 to 2 of content and
 * page 3 for sharing. Each fragment gets only the object's URI string and rebuilds its content
 * from that. setContentObjects must be called before the pager asks for the count or for items.
 */
package net.welsarix.doujin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import net.welsarix.doujin.content.ContentObject;

public class ContentPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<ContentObject> contentObjects;

	public ContentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return contentObjects.size() + 1;
	}
	
	@Override
	public Fragment getItem(int position) 
	{
		Fragment f;
		if (position == contentObjects.size()) {
			f = new SharePageFragment();
		} else {
			f = new ContentFragment();
			Bundle args = new Bundle();
			args.putString("contentUri",
					contentObjects.get(position).getContentUri().toString());
			f.setArguments(args);
		}
		return f;
	}

	public void setContentObjects(ArrayList<ContentObject> sharedContentObjects) {
		this.contentObjects = sharedContentObjects;
	}

}
