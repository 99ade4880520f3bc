/*
 * Connects BadgeAssignActivity's view fields to its layout. bind looks up each id in the source
 * through the finder, which requires the view to be present, then casts it into the matching field
 * of the target. It also wraps the assign button's click in a debouncing listener that forwards to
 * the target's onClick. unbind sets every bound field back to null, so views are not held after
 * unbinding.
 */
package com.velrotia.rhive;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class BadgeAssignActivity$$ViewBinder<T extends com.velrotia.rhive.BadgeAssignActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout; the quoted text names the
    // field in that failure's message.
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
    view = finder.findRequiredView(source, R.id.rewardSpinner, "field 'rewardSpinner'");
    target.rewardSpinner = finder.castView(view, R.id.rewardSpinner, "field 'rewardSpinner'");
    view = finder.findRequiredView(source, R.id.sugContainer, "field 'sugContainer'");
    target.sugContainer = finder.castView(view, R.id.sugContainer, "field 'sugContainer'");
    view = finder.findRequiredView(source, R.id.badgeImage, "field 'badgeImage'");
    target.badgeImage = finder.castView(view, R.id.badgeImage, "field 'badgeImage'");
    // This lookup serves both the assignBtn field and the click binding, so its message names
    // both.
    view = finder.findRequiredView(source, R.id.assignBtn, "field 'assignBtn' and method 'onClick'");
    target.assignBtn = finder.castView(view, R.id.assignBtn, "field 'assignBtn'");
    // DebouncingOnClickListener ignores further clicks that arrive before its reset, so a fast
    // double tap calls onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Cleared in the order they were bound; the click listener stays on the view itself.
    target.searchField = null;
    target.searchProg = null;
    target.empName = null;
    target.empDesignation = null;
    target.empDept = null;
    target.badgeSpinner = null;
    target.rewardSpinner = null;
    target.sugContainer = null;
    target.badgeImage = null;
    target.assignBtn = null;
  }
}
