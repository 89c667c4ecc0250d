/*
 * Receives a WeChat payment result. onCreate builds and registers an SDK handle, then passes the
 * launching intent to it, which calls onResp with this activity as the handler. On success, the
 * comma-separated extdata string from the intent drives a goods clear through UserDao and opens
 * OrderSuccess with the order ident and title. The activity finishes after every response.
 */
package com.garvaza.yihao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garvaza.yihao.activity.index.OrderSuccess;
import com.garvaza.yihao.dao.UserDao;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    public int payType ;//支付类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",false);
        api.registerApp("YOUR_WX_APP_ID");
        // This call delivers the result to onResp, with this activity as the handler.
        api.handleIntent(getIntent(), this);

    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_OK:

                // ext data: three ids for clearing the goods, then order ident and title
                if(getIntent().getExtras().get("_wxapi_payresp_extdata")!=null){
                    String split[] = getIntent().getExtras().get("_wxapi_payresp_extdata").toString().split(",");
                    // Needs at least five fields. For example, "3,7,12,A100,Shoes" clears goods
                    // with ids 3, 7 and 12 and passes ident "A100" and title "Shoes". With fewer
                    // fields, both steps are skipped without notice.
                    if(split.length>4){
                        UserDao userDao = new UserDao(getBaseContext());
                        userDao.GoodsClear(Integer.parseInt(split[0]),Integer.parseInt(split[1]),Integer.parseInt(split[2]));
                        Bundle bundle = new Bundle();
                        bundle.putString("ident",""+split[3]);
                        bundle.putString("title",split[4]);
                        Intent it = new Intent(getBaseContext(), OrderSuccess.class);
                        it.putExtras(bundle);
                        startActivity(it);
                    }
                }
                break;
        }


        // Runs for every error code, including cancel and failure, so the activity never stays on
        // screen after a result.
        finish();


    }
}
