/*
 * Plain serializable holder for a blog entry's id, title, HTML content and publish date, set and
 * read through getters and setters with no checks.
 */
package net.welsarix.doujin.content.blog;

import java.io.Serializable;
import java.util.Date;

/**
 * Data class representing one blog entry.
 *
 */
public class BlogEntry implements Serializable {
	/**
	 * A fixed version; changing the fields without changing it can break reading entries
	 * serialized before.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String content;
	private Date published;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getPublished() {
		return published;
	}

	public void setPublished(Date published) {
		this.published = published;
	}
}
