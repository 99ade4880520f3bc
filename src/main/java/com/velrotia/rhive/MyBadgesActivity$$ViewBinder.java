/*
 * Binds three required views from the MyBadgesActivity layout onto that activity's fields. bind
 * looks up each view by its id, casts it and assigns it. A missing view fails with the quoted
 * field name. unbind sets the same three fields back to null.
 */
package com.velrotia.rhive;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * The type parameter lets one binder serve MyBadgesActivity or any subclass of it.
 */
public class MyBadgesActivity$$ViewBinder<T extends com.velrotia.rhive.MyBadgesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.badgeSpinner, "field 'badgeSpinner'");
    target.badgeSpinner = finder.castView(view, R.id.badgeSpinner, "field 'badgeSpinner'");
    view = finder.findRequiredView(source, R.id.leaderList, "field 'leaderList'");
    target.leaderList = finder.castView(view, R.id.leaderList, "field 'leaderList'");
    view = finder.findRequiredView(source, R.id.listTitle, "field 'listTitle'");
    target.listTitle = finder.castView(view, R.id.listTitle, "field 'listTitle'");
  }

  @Override public void unbind(T target) {
    target.badgeSpinner = null;
    target.leaderList = null;
    target.listTitle = null;
  }
}
