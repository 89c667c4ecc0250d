/*
 * Stand-in for the WeChat SDK (a paid/online service); there is no WeChat here. Sharing takes the
 * request. A payment (PayReq) is answered at once by starting <package>.wxapi.WXPayEntryActivity
 * with the answer: unpaid (the user cancelled) unless a test called answerPaymentsAsPaid(true).
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_EXTDATA = "_wxapi_payresp_extdata";

	private static volatile boolean paymentsPaid;
	private static volatile String registeredAppId;
	private static volatile BaseReq lastRequest;

	public static void answerPaymentsAsPaid(boolean paid) {
		paymentsPaid = paid;
	}

	/** The app id the app last registered with WeChat (only tests read it). */
	public static String registeredAppId() {
		return registeredAppId;
	}

	/** The last request the app sent to WeChat, a share or a payment (only tests read it). */
	public static BaseReq lastRequest() {
		return lastRequest;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context);
	}

	private static class StandInApi implements IWXAPI {

		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			registeredAppId = appId;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			lastRequest = req;
			if (req instanceof PayReq) {
				String pkg = context.getPackageName();
				Intent it = new Intent();
				it.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
				it.putExtra(EXTRA_TYPE, req.getType());
				it.putExtra(EXTRA_ERRCODE, paymentsPaid ? BaseResp.ErrCode.ERR_OK
						: BaseResp.ErrCode.ERR_USER_CANCEL);
				it.putExtra(EXTRA_EXTDATA, ((PayReq) req).extData);
				if (!(context instanceof Activity)) {
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(it);
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			final int type = intent.getIntExtra(EXTRA_TYPE, 0);
			BaseResp resp = new BaseResp() {
				@Override
				public int getType() {
					return type;
				}
			};
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			handler.onResp(resp);
			return true;
		}
	}
}
