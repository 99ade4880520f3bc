/*
 * Connects the create-ride form's views to PoolCreate. bind finds each view by id in the inflated
 * layout, casts it to the field's type and stores it on the target. It then gives the start time
 * field and the create button click handlers that forward to the target's onClick. unbind clears
 * the same six fields, so the fragment no longer holds views once they are gone.
 */
package com.velrotia.rhive;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PoolCreate$$ViewBinder<T extends com.velrotia.rhive.PoolCreate> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView raises an error that names the quoted field if the layout lacks the id, so
    // each of these ids must exist in the layout.
    view = finder.findRequiredView(source, R.id.capacityBar, "field 'bar'");
    target.bar = finder.castView(view, R.id.capacityBar, "field 'bar'");
    view = finder.findRequiredView(source, R.id.capacityText, "field 'capacityText'");
    target.capacityText = finder.castView(view, R.id.capacityText, "field 'capacityText'");
    view = finder.findRequiredView(source, R.id.fromField, "field 'fromField'");
    target.fromField = finder.castView(view, R.id.fromField, "field 'fromField'");
    view = finder.findRequiredView(source, R.id.toField, "field 'toField'");
    target.toField = finder.castView(view, R.id.toField, "field 'toField'");
    view = finder.findRequiredView(source, R.id.startField, "field 'startField' and method 'onClick'");
    target.startField = finder.castView(view, R.id.startField, "field 'startField'");
    // The debouncing listener ignores repeat taps that arrive while an earlier click is still
    // pending, then passes the view on so onClick can tell which control was tapped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.createButton, "field 'createBtn' and method 'onClick'");
    target.createBtn = finder.castView(view, R.id.createButton, "field 'createBtn'");
    // Both controls share one target method, and onClick branches on the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared here. Call this after the view is torn down, because the fragment
   * must not touch them afterwards.
   */
  @Override public void unbind(T target) {
    target.bar = null;
    target.capacityText = null;
    target.fromField = null;
    target.toField = null;
    target.startField = null;
    target.createBtn = null;
  }
}
