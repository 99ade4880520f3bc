/*
 * Wires the views of a PoolRequestDetails fragment to its fields. bind looks up each view by id in
 * the source, casts it and stores it in the matching field of the target. For the view and delete
 * buttons it also attaches a click listener that forwards to the target's onClick. unbind clears
 * the same six fields. findRequiredView fails with the given description when an id is absent, so
 * bind needs the inflated layout as its source.
 */
package com.velrotia.rhive;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PoolRequestDetails$$ViewBinder<T extends com.velrotia.rhive.PoolRequestDetails> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fromText, "field 'fromText'");
    target.fromText = finder.castView(view, R.id.fromText, "field 'fromText'");
    view = finder.findRequiredView(source, R.id.toText, "field 'toText'");
    target.toText = finder.castView(view, R.id.toText, "field 'toText'");
    view = finder.findRequiredView(source, R.id.capacityText, "field 'capacityText'");
    target.capacityText = finder.castView(view, R.id.capacityText, "field 'capacityText'");
    view = finder.findRequiredView(source, R.id.startText, "field 'startText'");
    target.startText = finder.castView(view, R.id.startText, "field 'startText'");
    view = finder.findRequiredView(source, R.id.viewButton, "field 'viewBtn' and method 'onClick'");
    target.viewBtn = finder.castView(view, R.id.viewButton, "field 'viewBtn'");
    // ButterKnife's DebouncingOnClickListener drops further clicks that arrive before the current
    // one has been handled, so a quick double tap reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The delete button shares the target's single onClick with the view button, which tells them
    // apart by comparing the view with its fields.
    view = finder.findRequiredView(source, R.id.deleteButton, "field 'deleteBtn' and method 'onClick'");
    target.deleteBtn = finder.castView(view, R.id.deleteButton, "field 'deleteBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Nulling the fields stops the target holding on to views of a layout that is being released.
   */
  @Override public void unbind(T target) {
    target.fromText = null;
    target.toText = null;
    target.capacityText = null;
    target.startText = null;
    target.viewBtn = null;
    target.deleteBtn = null;
  }
}
