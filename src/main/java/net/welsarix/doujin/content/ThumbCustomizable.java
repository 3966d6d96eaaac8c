/*
 * Lets an already-built content object have its thumbnail asset path set later.
 */
package net.welsarix.doujin.content;

/**
 * This interface is for allowing pre-generated Content objects to have their thumbnails
 * be changed later.
 *
 */
public interface ThumbCustomizable {
	void setThumbPath(String thumbPath);
}
