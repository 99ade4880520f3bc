/*
 * ButterKnife binder for TrainingSurveyFragment: bind finds the required surveyWeb view in source
 * and assigns it to the fragment's web field, and unbind sets that field back to null.
 */
package com.velrotia.rhive;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

public class TrainingSurveyFragment$$ViewBinder<T extends TrainingSurveyFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.surveyWeb, "field 'web'");
        target.web = finder.castView(view, R.id.surveyWeb, "field 'web'");
    }

    @Override public void unbind(T target) {
        target.web = null;
    }
}
