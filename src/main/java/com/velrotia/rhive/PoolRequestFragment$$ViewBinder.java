/*
 * During bind, looks up the requestsList view in the source and stores it in the target's
 * requestList field; unbind clears the field again.
 */
package com.velrotia.rhive;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

public class PoolRequestFragment$$ViewBinder<T extends com.velrotia.rhive.PoolRequestFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.requestsList, "field 'requestList'");
    target.requestList = finder.castView(view, R.id.requestsList, "field 'requestList'");
  }

  @Override public void unbind(T target) {
    target.requestList = null;
  }
}
