/*
 * Binds three views of LeaderboardActivity by id: bind finds badgeSpinner, leaderList and
 * listTitle in source, casts each one and stores it in the matching field, and unbind sets those
 * fields back to null.
 */
package com.velrotia.rhive;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

public class LeaderboardActivity$$ViewBinder<T extends com.velrotia.rhive.LeaderboardActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent and names the field in the message, so a
    // layout missing any of the three views fails at bind time.
    view = (View) finder.findRequiredView(source, R.id.badgeSpinner, "field 'badgeSpinner'");
    target.badgeSpinner = (Spinner) finder.castView(view, R.id.badgeSpinner, "field 'badgeSpinner'");
    view = (View) finder.findRequiredView(source, R.id.leaderList, "field 'leaderList'");
    target.leaderList = (ListView) finder.castView(view, R.id.leaderList, "field 'leaderList'");
    view = (View) finder.findRequiredView(source, R.id.listTitle, "field 'listTitle'");
    target.listTitle = (TextView) finder.castView(view, R.id.listTitle, "field 'listTitle'");
  }

  @Override
  public void unbind(T target) {
    target.badgeSpinner = null;
    target.leaderList = null;
    target.listTitle = null;
  }
}
