/*
 * Both methods run on AsyncHttpRunner's worker thread, not the UI thread.
 */
package com.fenrato.fenrato.net.https;

/**
 * AsyncHttpRunner的回调，在后台线程调用
 */
public interface RequestListener {

	void onComplete(String response);

	void onError(Exception e);
}
