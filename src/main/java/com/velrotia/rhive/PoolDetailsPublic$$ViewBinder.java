/*
 * Connects the ride details view's widgets to PoolDetailsPublic. bind looks up the eight widgets
 * by id, casts them and stores them on the target. It then gives the call and request buttons
 * click handlers that both forward to the target's onClick, which tells the buttons apart by the
 * view it receives. unbind nulls all eight fields after the view is gone.
 */
package com.velrotia.rhive;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PoolDetailsPublic$$ViewBinder<T extends com.velrotia.rhive.PoolDetailsPublic> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: a layout without one of these ids makes binding fail with an error
    // naming the quoted field.
    view = finder.findRequiredView(source, R.id.profilePic, "field 'profilePic'");
    target.profilePic = finder.castView(view, R.id.profilePic, "field 'profilePic'");
    view = finder.findRequiredView(source, R.id.senderName, "field 'senderName'");
    target.senderName = finder.castView(view, R.id.senderName, "field 'senderName'");
    view = finder.findRequiredView(source, R.id.requestSummary, "field 'requestSummary'");
    target.requestSummary = finder.castView(view, R.id.requestSummary, "field 'requestSummary'");
    view = finder.findRequiredView(source, R.id.requestDate, "field 'requestDate'");
    target.requestDate = finder.castView(view, R.id.requestDate, "field 'requestDate'");
    view = finder.findRequiredView(source, R.id.designationText, "field 'designationText'");
    target.designationText = finder.castView(view, R.id.designationText, "field 'designationText'");
    view = finder.findRequiredView(source, R.id.sorryText, "field 'sorryText'");
    target.sorryText = finder.castView(view, R.id.sorryText, "field 'sorryText'");
    view = finder.findRequiredView(source, R.id.callBtn, "field 'callBtn' and method 'onClick'");
    target.callBtn = finder.castView(view, R.id.callBtn, "field 'callBtn'");
    // Debounced, so repeat taps that arrive while an earlier click is still pending are ignored
    // before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.requestBtn, "field 'requestBtn' and method 'onClick'");
    target.requestBtn = finder.castView(view, R.id.requestBtn, "field 'requestBtn'");
    // Same forwarding as the call button, so onClick must compare the view with both fields.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only fields are cleared. Listeners set in bind are left on the views.
   */
  @Override public void unbind(T target) {
    target.profilePic = null;
    target.senderName = null;
    target.requestSummary = null;
    target.requestDate = null;
    target.designationText = null;
    target.sorryText = null;
    target.callBtn = null;
    target.requestBtn = null;
  }
}
