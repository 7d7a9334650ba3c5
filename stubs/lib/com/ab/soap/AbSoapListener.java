/*
 * Stand-in for the AndBase library class com.ab.soap.AbSoapListener, written for this project from
 * its callers: AbSoapClient (beside it) sends start, success and failure messages, mostly from a
 * worker thread; the screens' anonymous subclasses override onSuccess and, most of them, onFailure,
 * and touch views there. So each message is posted to the main thread.
 */
package com.ab.soap;

import android.os.Handler;
import android.os.Looper;

public abstract class AbSoapListener {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(int statusCode, String content);

    public void onFailure(int statusCode, String content, Throwable error) {
    }

    /** No caller has anything to do when a call starts. */
    public void sendStartMessage() {
    }

    public void sendSuccessMessage(final int statusCode, final String content) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(statusCode, content);
            }
        });
    }

    public void sendFailureMessage(final int statusCode, final String content, final Throwable error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(statusCode, content, error);
            }
        });
    }
}
