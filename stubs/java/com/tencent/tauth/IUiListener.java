/*
 * Stand-in for the QQ open SDK (an online service): receives the outcome of a QQ share.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
