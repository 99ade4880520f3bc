/*
 * Connects the PoolProvidersList fragment to its inflated views. bind looks up six views by id
 * from the source, casts each into the matching target field, and gives three of them a click
 * listener that forwards to the fragment's onClick. unbind clears the same six fields, so bind
 * must run before the fields are used and unbind only once the views are no longer needed.
 */
package com.velrotia.rhive;

import android.view.View;

public class PoolProvidersList$$ViewBinder<T extends com.velrotia.rhive.PoolProvidersList> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description that names the field, and for three of them the onClick
   * method too, so that an error raised for a missing id can say which binding failed.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.providersList, "field 'providersList'");
    target.providersList = finder.castView(view, R.id.providersList, "field 'providersList'");
    view = finder.findRequiredView(source, R.id.filterBtn, "field 'filterBtn' and method 'onClick'");
    target.filterBtn = finder.castView(view, R.id.filterBtn, "field 'filterBtn'");
    // The listener is placed on the view just found and passes that same View to onClick, where
    // the fragment compares it by reference with filterBtn, reqButton or appButton to choose the
    // action.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.searchField, "field 'searchField'");
    target.searchField = finder.castView(view, R.id.searchField, "field 'searchField'");
    view = finder.findRequiredView(source, R.id.searchProgress, "field 'searchProgress'");
    target.searchProgress = finder.castView(view, R.id.searchProgress, "field 'searchProgress'");
    view = finder.findRequiredView(source, R.id.reqButton, "field 'reqButton' and method 'onClick'");
    target.reqButton = finder.castView(view, R.id.reqButton, "field 'reqButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.appButton, "field 'appButton' and method 'onClick'");
    target.appButton = finder.castView(view, R.id.appButton, "field 'appButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the field references are cleared here; the click listeners set in bind stay attached to
   * the views.
   */
  @Override public void unbind(T target) {
    target.providersList = null;
    target.filterBtn = null;
    target.searchField = null;
    target.searchProgress = null;
    target.reqButton = null;
    target.appButton = null;
  }
}
