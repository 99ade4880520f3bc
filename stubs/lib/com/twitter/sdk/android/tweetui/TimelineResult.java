/* Stand-in for Twitter Kit's TimelineResult, which no registry here serves: a page of a timeline. */
package com.twitter.sdk.android.tweetui;

import java.util.List;

public class TimelineResult<T> {

    public final List<T> items;

    public TimelineResult(List<T> items) {
        this.items = items;
    }
}
