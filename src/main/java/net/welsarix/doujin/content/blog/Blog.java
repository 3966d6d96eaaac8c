/*
 * Holds a feed's title, last update time and its posts as one Serializable object, so the whole
 * blog can be written to and read from a file in one call. sortInPublishedOrder rebuilds the post
 * list newest first.
 */
package net.welsarix.doujin.content.blog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data class representing a blog.
 *
 */
public class Blog implements Serializable {
	private static final long serialVersionUID = -4159744127844115635L;
	private String title;
	private Date updated;
	private List<BlogEntry> entries = new ArrayList<BlogEntry>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getLastUpdate() {
		return this.updated;
	}

	public void setLastUpdate(Date updated) {
		this.updated = updated;
	}

	public void addEntry(BlogEntry entry) {
		entries.add(entry);
	}

	public List<BlogEntry> getEntries() {
		return entries;
	}

	public int entrySize() {
		if (entries == null) {
			return 0;
		} else {
			return entries.size();
		}
	}

	/**
	 * Selection sort: each pass moves the entry with the latest published time into a new list.
	 * For example, times 5,9,7 give 9,7,5. Because the comparison is strict, an entry keeps its
	 * place ahead of later entries with the same time. The entries field then points to the new
	 * list, so callers holding the old list see it emptied.
	 */
	public void sortInPublishedOrder() {
		List<BlogEntry> sortedEntries = new ArrayList<BlogEntry>();

		while (!entries.isEmpty()) {
			int moveIndex = 0;
			for (int i = 1 ; i < entries.size(); i++) {
				if (entries.get(moveIndex).getPublished().getTime() < entries.get(i).getPublished().getTime()) {
					moveIndex = i;
				}
			}
			sortedEntries.add(entries.get(moveIndex));
			entries.remove(moveIndex);
		}
		entries = sortedEntries;		
	}
}
