/*
 * Shows one content object as a pager page: the "contentUri" string argument set by
 * ContentPagerAdapter is parsed, turned into a content object by the factory, and its view becomes
 * this fragment's view.
 */
package net.welsarix.doujin;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.welsarix.doujin.content.ContentObject;
import net.welsarix.doujin.content.ContentObjectFactory;

public class ContentFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// With no container there is no parent to attach to, so the content is not loaded and null
		// is returned.
		if (container != null) {
			String contentUri = getArguments().getString("contentUri");
			ContentObjectFactory cof = new ContentObjectFactory(getActivity());
			ContentObject contentObject = cof.newContentObjectFromUri(Uri
					.parse(contentUri));
			view = contentObject.getView();
		}
		return view;
	}

}
