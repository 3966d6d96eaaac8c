/*
 * Abstract ContentObject subtype that declares no members of its own.
 */
package net.welsarix.doujin.contentgroup;

import net.welsarix.doujin.content.ContentObject;

public abstract class ContentGroup extends ContentObject{
	
	public ContentGroup() {
		
	}
}
