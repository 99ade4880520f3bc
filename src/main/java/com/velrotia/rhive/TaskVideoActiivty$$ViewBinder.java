/*
 * Wires TaskVideoActiivty's views once its layout is set. Each required id is looked up in the
 * source, cast to the field's type and stored. The complete button also sends its clicks to
 * target.onClick. unbind clears the same three fields.
 */
package com.velrotia.rhive;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class TaskVideoActiivty$$ViewBinder<T extends TaskVideoActiivty> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.completeButton, "field 'compBtn' and method 'onClick'");
    target.compBtn = (LinearLayout) finder.castView(view, R.id.completeButton, "field 'compBtn'");
    // A DebouncingOnClickListener drops a second tap that arrives before the first has been
    // handled, so one press gives one onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.taskName, "field 'taskName'");
    target.taskName = (TextView) finder.castView(view, R.id.taskName, "field 'taskName'");
    view = (View) finder.findRequiredView(source, R.id.vidView, "field 'vidView'");
    target.vidView = (VideoView) finder.castView(view, R.id.vidView, "field 'vidView'");
  }

  @Override public void unbind(T target) {
    target.compBtn = null;
    target.taskName = null;
    target.vidView = null;
  }
}
