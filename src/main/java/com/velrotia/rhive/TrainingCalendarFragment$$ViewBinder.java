/*
 * Binds the calendar fragment's search field and search progress bar by id. Either view missing
 * from the layout fails the bind. unbind clears both fields.
 */
package com.velrotia.rhive;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

public class TrainingCalendarFragment$$ViewBinder<T extends TrainingCalendarFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.searchField, "field 'searchField'");
    target.searchField = finder.castView(view, R.id.searchField, "field 'searchField'");
    view = finder.findRequiredView(source, R.id.searchProgress, "field 'searchProgress'");
    target.searchProgress = finder.castView(view, R.id.searchProgress, "field 'searchProgress'");
  }

  @Override public void unbind(T target) {
    target.searchField = null;
    target.searchProgress = null;
  }
}
