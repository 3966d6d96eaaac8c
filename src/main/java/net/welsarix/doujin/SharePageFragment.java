package net.welsarix.doujin;

import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

import net.welsarix.doujin.content.ContentObject;
import net.welsarix.doujin.content.ContentWebImage;
import net.welsarix.doujin.util.HttpUtil;

/*
 * The last page contains a grid of other app links. It is displayed with a gridview
 * across a fragment.  The root view is share_page.xml
 */
public class SharePageFragment extends Fragment {

  private static String MARKET_PREFIX = "https://market.android.com/";  
  private static String PLAY_PREFIX = "https://play.google.com/store/apps/";
  private static String MARKET_SCHEME = "market://";

  private ArrayList<ContentObject> thumbList;  
  private String[] aLinkList;

  private GridView latestGrid;

  private View latestText;  
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.share_page, null);
    
    View connectWebText = v.findViewById(R.id.ConnectWebText);
    View likeText = v.findViewById(R.id.LikeText);
    View fbButton = v.findViewById(R.id.FacebookShareButton);
    
    latestText = v.findViewById(R.id.LatestText);
    latestGrid = (GridView) v.findViewById(R.id.Othergrid);
    
    // When offline, everything but the connect prompt is hidden and nothing is fetched.
    if (HttpUtil.isOnline(this.getActivity())) {
      connectWebText.setVisibility(View.GONE);
      setGridView();
    }
    else {
      likeText.setVisibility(View.GONE);        
      fbButton.setVisibility(View.GONE);
      latestText.setVisibility(View.GONE);
      latestGrid.setVisibility(View.GONE);
    }
    return v;
  }
  
  /**
   * Fetches the latest published projects and fills the thumbnail
   * and market link lists from them.
   */
  private void getLatestProjects() {
    // Runs on the AsyncTask's background thread. On a null response, or one that is empty or not
    // the projects' JSON, both lists stay null and onPostExecute hides the grid.
    String json = HttpUtil.getStringFromHttp("https://www.comics-portal.example/json/latest.php?platform=android");
    if (json != null) {
      Gson gson = new Gson();
      PublishedProject [] projects;
      try {
        projects = gson.fromJson(json, PublishedProject[].class);
      } catch (JsonParseException e) {
        e.printStackTrace();
        return;
      }
      if (projects == null) {
        return;
      }

      thumbList = new ArrayList<ContentObject>();
      // Both lists are filled in the same order, so a grid position indexes either one.
      aLinkList = new String[projects.length];
      for(int i =0;i < projects.length;i++) {
        thumbList.add(new ContentWebImage(projects[i].splash_thumb, projects[i].splash_thumb));
        aLinkList[i]= projects[i].androidLink;
      }
    }
  }
  
  /**
   * Opens the given link (usually a market:// link) in a new activity.
   */
  private void toAndroidMarket(String aLink)
  {

    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aLink));
    // The opened store screen is kept out of history and cleared when the task is reset.
    int intentFlags = (Intent.FLAG_ACTIVITY_NO_HISTORY |
        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    marketIntent.addFlags(intentFlags);
    getActivity().startActivity(marketIntent);
  }

  private void setGridView() {
    new SetGridViewAsynTask().execute();
  }
  
  private class SetGridViewAsynTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... none) {
      getLatestProjects();
      return null;
    }

    @Override
    protected void onPostExecute(Void none) {
      // The grid is shown only when the fetch produced at least one project.
      if(thumbList != null && aLinkList != null && thumbList.size() != 0 && aLinkList.length != 0) {
        // create grid view as any normal SimpleAdapter
        try
        {
          // Adapter order matches aLinkList, which the click handler indexes by position.
          GridContentGroupAdapter adapter = new GridContentGroupAdapter(
            getActivity(), thumbList, true);
          latestGrid.setAdapter(adapter);
          // just some padding (left, top, right, bottom)
          latestGrid.setPadding(5, 25, 5, 25);
          latestGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                int position, long id) {
              // Hook up the return link to Android Market OpenURL
              String marketLink = aLinkList[position].replace(MARKET_PREFIX, MARKET_SCHEME);
              marketLink = marketLink.replace(PLAY_PREFIX, MARKET_SCHEME);
              toAndroidMarket(marketLink);
            }
          });
          ShapeDrawable selector = new ShapeDrawable(new RectShape());
          // Black at alpha 0x77 (119 of 255, about 47%), drawn over the selected cell.
          selector.getPaint().setColor(0x77000000);
          latestGrid.setSelector(selector);
          latestGrid.setDrawSelectorOnTop(true);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
      else
      {
        latestText.setVisibility(View.GONE);
        latestGrid.setVisibility(View.GONE);
      }
    }
  }
}
