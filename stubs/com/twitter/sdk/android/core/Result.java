// Stand-in for Twitter Kit (a sign-in service, not on Maven Central); sign-in is not rebuilt.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
