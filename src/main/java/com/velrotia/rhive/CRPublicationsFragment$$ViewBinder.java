/*
 * Wires CRPublicationsFragment to its layout: bind finds and casts the list, its container and the
 * swipe-refresh view, and routes list item clicks to the fragment's onItemClick; unbind clears the
 * three fields.
 */
package com.velrotia.rhive;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

public class CRPublicationsFragment$$ViewBinder<T extends CRPublicationsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.publicationsList, "field 'publicationsList' and method 'onItemClick'");
    target.publicationsList = finder.castView(view, R.id.publicationsList, "field 'publicationsList'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the position is passed on; it counts the header row the fragment adds, which the
          // fragment's onItemClick offsets by one.
          target.onItemClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.listContainer, "field 'listContainer'");
    target.listContainer = finder.castView(view, R.id.listContainer, "field 'listContainer'");
    view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
    target.swipeContainer = finder.castView(view, R.id.swipeContainer, "field 'swipeContainer'");
  }

  /**
   * The click listener set in bind stays on the list view; only the fragment's references are
   * dropped.
   */
  @Override public void unbind(T target) {
    target.publicationsList = null;
    target.listContainer = null;
    target.swipeContainer = null;
  }
}
