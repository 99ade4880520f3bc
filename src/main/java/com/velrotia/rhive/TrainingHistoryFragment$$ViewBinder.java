/*
 * Connects a TrainingHistoryFragment to its views: bind finds the search field and filter button
 * by id, stores them in the target's fields, and sends filter-button taps to the target's onClick;
 * unbind clears both fields.
 */
package com.velrotia.rhive;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class TrainingHistoryFragment$$ViewBinder<T extends TrainingHistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only labels the view in the error raised when the required id is
    // absent.
    view = finder.findRequiredView(source, R.id.searchField, "field 'searchField'");
    target.searchField = finder.castView(view, R.id.searchField, "field 'searchField'");
    view = finder.findRequiredView(source, R.id.filterBtn, "field 'filterBtn' and method 'onClick'");
    target.filterBtn = finder.castView(view, R.id.filterBtn, "field 'filterBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.searchField = null;
    target.filterBtn = null;
  }
}
