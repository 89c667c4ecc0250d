/*
 * Registers the app with the WeChat SDK whenever a broadcast arrives and, as a WeChat event
 * handler, turns a response's error code into a short toast. onReceive must run before onResp,
 * because the toast uses the context that onReceive stores.
 */
package com.garvaza.yihao.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver implements IWXAPIEventHandler {
    /**
     * Set only in onReceive; onResp reads it to show its toasts.
     */
    private Context context ;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The handle is created without an app id; the id is given by the registerApp call that
        // follows.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp("YOUR_WX_APP_ID");
        this.context = context ;
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only the cancel, denied and success codes show a toast; any other code is ignored.
        switch(resp.errCode){
            case BaseResp.ErrCode.ERR_USER_CANCEL:

                Toast.makeText(context,"取消",Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(context,"拒绝",Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(context,"成功",Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
