/*
 * Connects BadgeAssignFragment to its inflated layout: bind looks up six views by id in the
 * source, casts each to the type of the matching field and stores it on the target, and unbind
 * sets the same fields back to null. bind must run before the fragment touches any of these
 * fields.
 */
package com.velrotia.rhive;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

public class BadgeAssignFragment$$ViewBinder<T extends BadgeAssignFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted text names the
    // field in that error; searchProg is the one field whose name differs from its id,
    // searchProgress.
    view = finder.findRequiredView(source, R.id.searchField, "field 'searchField'");
    target.searchField = finder.castView(view, R.id.searchField, "field 'searchField'");
    view = finder.findRequiredView(source, R.id.searchProgress, "field 'searchProg'");
    target.searchProg = finder.castView(view, R.id.searchProgress, "field 'searchProg'");
    view = finder.findRequiredView(source, R.id.empName, "field 'empName'");
    target.empName = finder.castView(view, R.id.empName, "field 'empName'");
    view = finder.findRequiredView(source, R.id.empDesignation, "field 'empDesignation'");
    target.empDesignation = finder.castView(view, R.id.empDesignation, "field 'empDesignation'");
    view = finder.findRequiredView(source, R.id.empDept, "field 'empDept'");
    target.empDept = finder.castView(view, R.id.empDept, "field 'empDept'");
    view = finder.findRequiredView(source, R.id.badgeSpinner, "field 'badgeSpinner'");
    target.badgeSpinner = finder.castView(view, R.id.badgeSpinner, "field 'badgeSpinner'");
  }

  @Override public void unbind(T target) {
    target.searchField = null;
    target.searchProg = null;
    target.empName = null;
    target.empDesignation = null;
    target.empDept = null;
    target.badgeSpinner = null;
  }
}
