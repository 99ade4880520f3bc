/*
 * Connects three views of a fragment's layout to its fields. bind finds each required view by id
 * through the finder and casts it into its field. It also makes an item tap on the task list call
 * the fragment's onClick with the tapped row's position. unbind clears the same three fields.
 */
package com.velrotia.rhive;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

public class NJHomeFragment$$ViewBinder<T extends com.velrotia.rhive.NJHomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.taskList, "field 'taskList' and method 'onClick'");
    target.taskList = finder.castView(view, R.id.taskList, "field 'taskList'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.badgeContainer, "field 'badgeContainer'");
    target.badgeContainer = finder.castView(view, R.id.badgeContainer, "field 'badgeContainer'");
    view = finder.findRequiredView(source, R.id.njBadge, "field 'njBadge'");
    target.njBadge = finder.castView(view, R.id.njBadge, "field 'njBadge'");
  }

  /**
   * Clearing the fields drops the fragment's references to the old view hierarchy once that
   * hierarchy is torn down.
   */
  @Override public void unbind(T target) {
    target.taskList = null;
    target.badgeContainer = null;
    target.njBadge = null;
  }
}
