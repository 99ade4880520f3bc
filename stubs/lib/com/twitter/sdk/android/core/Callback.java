/* Stand-in for Twitter Kit's Callback, which no registry here serves: the answer to a request. */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
