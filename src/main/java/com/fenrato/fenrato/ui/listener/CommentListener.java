package com.fenrato.fenrato.ui.listener;

import org.json.JSONObject;

/**
 * Two-outcome callback: onSuccess carries a JSONObject, onError carries nothing.
 */
public interface CommentListener {
	void onSuccess(JSONObject jsonObj);
	void onError();
}
