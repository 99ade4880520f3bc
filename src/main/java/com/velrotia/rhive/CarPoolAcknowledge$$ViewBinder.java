/*
 * Binds the five annotated view fields of a CarPoolAcknowledge fragment from a root view, sends
 * clicks on the call and acknowledge buttons to its onClick, and clears those fields again in
 * unbind.
 */
package com.velrotia.rhive;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class CarPoolAcknowledge$$ViewBinder<T extends com.velrotia.rhive.CarPoolAcknowledge> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error ButterKnife raises when a required view
    // id is absent from the layout.
    view = finder.findRequiredView(source, R.id.messageText, "field 'msgText'");
    target.msgText = finder.castView(view, R.id.messageText, "field 'msgText'");
    view = finder.findRequiredView(source, R.id.callButton, "field 'callBtn' and method 'onClick'");
    target.callBtn = finder.castView(view, R.id.callButton, "field 'callBtn'");
    // DebouncingOnClickListener drops further clicks that arrive right after one is handled, so a
    // quick double tap reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ackButton, "field 'ackBtn' and method 'onClick'");
    target.ackBtn = finder.castView(view, R.id.ackButton, "field 'ackBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.providerName, "field 'providerName'");
    target.providerName = finder.castView(view, R.id.providerName, "field 'providerName'");
    view = finder.findRequiredView(source, R.id.providerDesignation, "field 'providerDes'");
    target.providerDes = finder.castView(view, R.id.providerDesignation, "field 'providerDes'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields lets the fragment stop holding views that belong to a destroyed layout.
    target.msgText = null;
    target.callBtn = null;
    target.ackBtn = null;
    target.providerName = null;
    target.providerDes = null;
  }
}
