// Stand-in for the QQ connect SDK (tauth): callback of login and share.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
