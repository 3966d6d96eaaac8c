/*
 * Builds a list of content objects once, in the constructor, from either a filesystem directory or
 * an asset directory, and shows it as a tappable grid. Each directory entry goes through
 * ContentObjectFactory, and entries for which the factory returns null are skipped. getView
 * inflates a GridView, backs it with an adapter over that list, and routes taps to toImageView.
 * toImageView starts PagerActivity with the tapped position and the asset path.
 */
package net.welsarix.doujin.contentgroup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import net.welsarix.doujin.GridContentGroupAdapter;
import net.welsarix.doujin.PagerActivity;
import net.welsarix.doujin.R;
import net.welsarix.doujin.content.ContentObject;
import net.welsarix.doujin.content.ContentObjectFactory;

public class GridContentGroup extends ContentGroup {
  private Context context;
  /**
   * Left empty, not null, when the directory can't be listed, because both loaders assign it
   * before listing.
   */
  private ArrayList<ContentObject> contentObjects;
  /**
   * Set only by the String constructor; after the URI constructor it stays null, and toImageView
   * sends that null as "contentPath".
   */
  private String assetPath;

  public GridContentGroup(Context context, URI contentUri) {
    this.context = context;
    loadContentObjectsFromUri(contentUri);
  }

  public GridContentGroup(Context context, String assetPath) {
    this.context = context;
    this.assetPath = assetPath;
    loadContentObjectsFromAssets(assetPath);
  }

  public ArrayList<ContentObject> getContentObjects() {
    return contentObjects;
  }

  @Override
  public View getView() {

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The layout's root must be a GridView, or this cast throws outside the try block below.
    GridView gridView = (GridView) inflater.inflate(R.layout.main, null);
    // Any failure while setting up the grid is only printed, and the grid is still returned,
    // possibly without an adapter or click handling.
    try {
      GridContentGroupAdapter adapter = new GridContentGroupAdapter(context, contentObjects, false);
      gridView.setAdapter(adapter);
      // Padding values are in pixels: 5 left and right, 25 top and bottom.
      gridView.setPadding(5,25,5,25);
      gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
          toImageView(i);
        }
      });
      ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
      // ARGB 0x77000000 is black at alpha 0x77 (119 of 255): a translucent dark overlay, drawn
      // above the item because of setDrawSelectorOnTop.
      shapeDrawable.getPaint().setColor(0x77000000);
      gridView.setSelector(shapeDrawable);
      gridView.setDrawSelectorOnTop(true);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return gridView;
  }

  @Override
  public Bitmap getThumb() {
    // Callers must handle a missing thumbnail for grid groups.
    return null;
  }

  private void loadContentObjectsFromUri(URI contentPagesDir) {
    // new File(URI) throws IllegalArgumentException for a URI that is not an absolute file: URI,
    // and that exception leaves the constructor.
    File folder = new File(contentPagesDir);
    contentObjects = new ArrayList<ContentObject>();
    // listFiles returns null when the path is not a directory or cannot be read, which leaves the
    // list empty; grid order follows the listing order, which is unspecified.
    File[] contentFileList = folder.listFiles();
    if (contentFileList != null) {
      ContentObjectFactory cof = new ContentObjectFactory(context);
      for (int i = 0; i < contentFileList.length; i++) {
        ContentObject contentObject = cof.newContentObjectFromUri(Uri.fromFile(contentFileList[i]));
        if (contentObject != null)
          contentObjects.add(contentObject);
      }
    }
  }

  private void loadContentObjectsFromAssets(String contentPagesDir) {
    try {
      contentObjects = new ArrayList<ContentObject>();
      // Asset names come back relative to the directory, so they are rejoined below, e.g. "dir"
      // and "a.jpg" give "dir/a.jpg".
      String[] contentFileList = context.getAssets().list(contentPagesDir);
      ContentObjectFactory cof = new ContentObjectFactory(context);
      for (int i = 0; i < contentFileList.length; i++) {
        ContentObject contentObject = cof.newContentObjectFromAsset(new StringBuilder(contentPagesDir).append("/").append(contentFileList[i]).toString());
        if (contentObject != null)
          contentObjects.add(contentObject);
      }
    } catch(IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public Uri getContentUri() {
    return null;
  }
  
  public void toImageView(int pos) {
    Intent intent = new Intent(context, PagerActivity.class);
    Bundle bundle = new Bundle();
    // The position is passed through unchanged from the grid click.
    bundle.putInt("pos", pos);
    bundle.putString("contentPath", assetPath);
    intent.putExtras(bundle);
    context.startActivity(intent);
  }
}
