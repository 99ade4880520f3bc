/*
 * Binds TaskViewFragment's task name label and scan button from the inflated view, and routes scan
 * taps through a debouncing listener to target.onClick. unbind nulls both fields so the fragment
 * stops holding the views.
 */
package com.velrotia.rhive;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class TaskViewFragment$$ViewBinder<T extends TaskViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.taskName, "field 'taskName'");
    target.taskName = (TextView) finder.castView(view, R.id.taskName, "field 'taskName'");
    // The description text names the field and method in the error raised when the scan button id
    // is missing from the layout.
    view = (View) finder.findRequiredView(source, R.id.scanBtn, "field 'scanBtn' and method 'onClick'");
    target.scanBtn = (ImageButton) finder.castView(view, R.id.scanBtn, "field 'scanBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.taskName = null;
    target.scanBtn = null;
  }
}
