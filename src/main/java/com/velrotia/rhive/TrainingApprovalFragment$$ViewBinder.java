/*
 * Binds the approval fragment's eight views by id to its fields, and sends clicks on the brochure,
 * accept and reject buttons to the fragment's single onClick. Each view is looked up as required,
 * so a layout without one of these ids fails at bind time. The label string in each lookup is used
 * only in that failure message. unbind nulls every field so the fragment stops holding its views.
 */
package com.velrotia.rhive;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class TrainingApprovalFragment$$ViewBinder<T extends TrainingApprovalFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.senderName, "field 'nameText'");
    target.nameText = finder.castView(view, R.id.senderName, "field 'nameText'");
    view = finder.findRequiredView(source, R.id.requestSummary, "field 'summaryText'");
    target.summaryText = finder.castView(view, R.id.requestSummary, "field 'summaryText'");
    view = finder.findRequiredView(source, R.id.requestDate, "field 'dateText'");
    target.dateText = finder.castView(view, R.id.requestDate, "field 'dateText'");
    view = finder.findRequiredView(source, R.id.brochureBtn, "field 'brochureBtn' and method 'onClick'");
    // castView converts to the field's declared type, and brochureBtn is declared as a TextView,
    // so any TextView subclass in the layout fits.
    target.brochureBtn = finder.castView(view, R.id.brochureBtn, "field 'brochureBtn'");
    // DebouncingOnClickListener ignores rapid repeated taps, and then passes the clicked view
    // through so onClick can tell the three buttons apart.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.requestNote, "field 'noteText'");
    target.noteText = finder.castView(view, R.id.requestNote, "field 'noteText'");
    view = finder.findRequiredView(source, R.id.senderPic, "field 'pic'");
    target.pic = finder.castView(view, R.id.senderPic, "field 'pic'");
    view = finder.findRequiredView(source, R.id.acceptBtn, "field 'acceptBtn' and method 'onClick'");
    target.acceptBtn = finder.castView(view, R.id.acceptBtn, "field 'acceptBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rejectBtn, "field 'rejectBtn' and method 'onClick'");
    target.rejectBtn = finder.castView(view, R.id.rejectBtn, "field 'rejectBtn'");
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
   * Only the fields are cleared here; the click listeners stay on the views, which are discarded
   * along with the layout.
   */
  @Override public void unbind(T target) {
    target.nameText = null;
    target.summaryText = null;
    target.dateText = null;
    target.brochureBtn = null;
    target.noteText = null;
    target.pic = null;
    target.acceptBtn = null;
    target.rejectBtn = null;
  }
}
