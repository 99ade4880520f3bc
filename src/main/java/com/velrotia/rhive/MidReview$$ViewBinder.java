/*
 * Binds MidReview's web field to the reviewWeb view, cast to WebView; findRequiredView fails if
 * that view is absent. unbind clears the field again.
 */
package com.velrotia.rhive;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

public class MidReview$$ViewBinder<T extends MidReview> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.reviewWeb, "field 'web'");
    target.web = (WebView) finder.castView(view, R.id.reviewWeb, "field 'web'");
  }

  @Override public void unbind(T target) {
    target.web = null;
  }
}
