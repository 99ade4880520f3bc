/*
 * Fills the ten view fields of TrainingDetailFragment from its layout and clears them again. bind
 * finds each id under the source through the Finder and casts the view to the field's declared
 * type. It gives each lookup a description naming its field, so a missing id or a view of the
 * wrong class is reported by field name when the screen binds, not as a null or cast failure
 * later. unbind resets the same ten fields to null so the fragment stops holding views after its
 * hierarchy is torn down.
 */
package com.velrotia.rhive;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class TrainingDetailFragment$$ViewBinder<T extends com.velrotia.rhive.TrainingDetailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs once per inflated view. The shared local view only carries each lookup's result to the
   * cast on the next line, so these pairs can be kept in any order.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.trainingTitle, "field 'trainingTitle'");
    target.trainingTitle = finder.castView(view, R.id.trainingTitle, "field 'trainingTitle'");
    view = finder.findRequiredView(source, R.id.trainingCategory, "field 'trainingCategory'");
    target.trainingCategory = finder.castView(view, R.id.trainingCategory, "field 'trainingCategory'");
    view = finder.findRequiredView(source, R.id.trainingDate, "field 'trainingDate'");
    target.trainingDate = finder.castView(view, R.id.trainingDate, "field 'trainingDate'");
    view = finder.findRequiredView(source, R.id.trainingTime, "field 'trainingTime'");
    target.trainingTime = finder.castView(view, R.id.trainingTime, "field 'trainingTime'");
    view = finder.findRequiredView(source, R.id.trainingVenue, "field 'trainingVenue'");
    target.trainingVenue = finder.castView(view, R.id.trainingVenue, "field 'trainingVenue'");
    view = finder.findRequiredView(source, R.id.trainingDesc, "field 'trainingDesc'");
    target.trainingDesc = finder.castView(view, R.id.trainingDesc, "field 'trainingDesc'");
    view = finder.findRequiredView(source, R.id.requestNote, "field 'requestNote'");
    target.requestNote = finder.castView(view, R.id.requestNote, "field 'requestNote'");
    view = finder.findRequiredView(source, R.id.requestBtn, "field 'requestBtn'");
    target.requestBtn = finder.castView(view, R.id.requestBtn, "field 'requestBtn'");
    view = finder.findRequiredView(source, R.id.profileBtn, "field 'profileBtn'");
    target.profileBtn = finder.castView(view, R.id.profileBtn, "field 'profileBtn'");
    view = finder.findRequiredView(source, R.id.moduleBtn, "field 'moduleBtn'");
    target.moduleBtn = finder.castView(view, R.id.moduleBtn, "field 'moduleBtn'");
  }

  /**
   * Must null exactly the fields that bind assigns. A field bound above but left out here would
   * keep its view reachable from the fragment after the view is destroyed.
   */
  @Override public void unbind(T target) {
    target.trainingTitle = null;
    target.trainingCategory = null;
    target.trainingDate = null;
    target.trainingTime = null;
    target.trainingVenue = null;
    target.trainingDesc = null;
    target.requestNote = null;
    target.requestBtn = null;
    target.profileBtn = null;
    target.moduleBtn = null;
  }
}
