/*
 * Stand-in for the QQ open SDK (an online service); there is no QQ here. A share is taken as
 * done: the listener's onComplete gets the request's parameters.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	private static volatile Bundle lastShare;

	private Tencent() {
	}

	/** The parameters of the last share the app sent to QQ (only tests read them). */
	public static Bundle lastShare() {
		return lastShare;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
		if (listener != null) {
			listener.onComplete(params);
		}
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		// The stand-in answered the share already; no result comes back through an activity.
		return false;
	}
}
