/* Stand-in for Twitter Kit's Result, which no registry here serves: the data a request got. */
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
