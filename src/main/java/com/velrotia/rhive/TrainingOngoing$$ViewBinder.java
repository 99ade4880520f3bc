/*
 * Binds the TrainingOngoing fragment's views and click handlers for ButterKnife. bind looks up
 * each view by id in source, casts it into the matching field of target, and attaches click
 * listeners to the two buttons that forward to target.onClick. unbind nulls the same ten fields so
 * the target no longer holds views once they are torn down. bind must run before the target
 * touches any of these fields.
 */
package com.velrotia.rhive;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class TrainingOngoing$$ViewBinder<T extends com.velrotia.rhive.TrainingOngoing> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so
    // every one of these views must exist in the layout.
    view = finder.findRequiredView(source, R.id.trainingTitle, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.trainingTitle, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.trainingDate, "field 'dateText'");
    target.dateText = finder.castView(view, R.id.trainingDate, "field 'dateText'");
    view = finder.findRequiredView(source, R.id.trainingVenue, "field 'venueText'");
    target.venueText = finder.castView(view, R.id.trainingVenue, "field 'venueText'");
    view = finder.findRequiredView(source, R.id.trainingDetail, "field 'detailText'");
    target.detailText = finder.castView(view, R.id.trainingDetail, "field 'detailText'");
    view = finder.findRequiredView(source, R.id.attendanceLabel, "field 'attendLabel'");
    target.attendLabel = finder.castView(view, R.id.attendanceLabel, "field 'attendLabel'");
    view = finder.findRequiredView(source, R.id.optionalLabel, "field 'optionalLabel'");
    target.optionalLabel = finder.castView(view, R.id.optionalLabel, "field 'optionalLabel'");
    view = finder.findRequiredView(source, R.id.attendanceBtn, "field 'attendanceBtn' and method 'onClick'");
    target.attendanceBtn = finder.castView(view, R.id.attendanceBtn, "field 'attendanceBtn'");
    // The debouncing listener ignores a second click that arrives in quick succession, so a double
    // tap calls target.onClick only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.surveyBtn, "field 'surveyBtn' and method 'onClick'");
    target.surveyBtn = finder.castView(view, R.id.surveyBtn, "field 'surveyBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.noTrainingLabel, "field 'noLabel'");
    target.noLabel = finder.castView(view, R.id.noTrainingLabel, "field 'noLabel'");
    view = finder.findRequiredView(source, R.id.attendanceTimeText, "field 'attendanceTime'");
    target.attendanceTime = finder.castView(view, R.id.attendanceTimeText, "field 'attendanceTime'");
  }

  /**
   * Clears exactly the fields bind set; the click listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.titleText = null;
    target.dateText = null;
    target.venueText = null;
    target.detailText = null;
    target.attendLabel = null;
    target.optionalLabel = null;
    target.attendanceBtn = null;
    target.surveyBtn = null;
    target.noLabel = null;
    target.attendanceTime = null;
  }
}
