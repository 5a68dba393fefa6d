// Stand-in for the ThinkAndroid HTTP callback (com.ta): receives the response body or the error on the main thread.
package com.ta.util.http;

public class AsyncHttpResponseHandler {

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error) {
    }
}
