/*
 * Shows the user's share code and a QR image encoding the share url from the launching intent's
 * extras, and offers sharing that url to QQ, Qzone, a WeChat chat or WeChat Moments. onCreate
 * creates the QQ SDK handle and binds views. initView then reads the extras, reveals the code row
 * for a non-empty code, registers the WeChat API and renders the QR bitmap. imgTop opens a
 * SharePop whose entries come back through the shared click listener to share or wechatShare. Both
 * read title, des and url from the bundle and then close the popup.
 */
package com.garvaza.yihao.activity.index;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.tool.CommonTools;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zxing.encoding.EncodingHandler;

/*****************
 * 我的分享，显示分享链接的二维码
 *******************/
public class MyShare extends BaseActivity implements IWXAPIEventHandler {

    private ImageButton btnBack;
    private ImageView imgTop, img;
    private TextView tvCode;
    private LinearLayout lvMa;
    /**
     * Launch extras; must hold code and url for initView, and title and des for the shares.
     */
    private Bundle bundle;

    /**
     * Created on the first imgTop tap and reused afterwards. The share cases dismiss it; they are
     * reachable only from its views, so it already exists by then.
     */
    private SharePop PopShare;

    /**
     * Logo decoded in initView and attached as the WeChat thumbnail.
     */
    private Bitmap thumb;
    private IWXAPI api; // 微信分享的api
    /**
     * Holds the img_url extra, or a fixed fallback; only the QQ share sends it.
     */
    private String img_url; // 分享的图片
    private Tencent mTencent;


    /**
     * Dispatches on view id for the activity's buttons and the popup's four entries.
     */
    private OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {


                case R.id.btnBack:
                    // 返回
                    finish();
                    break;

                case R.id.imgTop:
                    // The first tap constructs the popup, and the constructor shows it; later taps
                    // reshow the same instance.
                    if (PopShare == null) {
                        PopShare = new SharePop(imgTop);
                    } else {
                        PopShare.showAtLocation(imgTop, Gravity.TOP, 0, 0);
                    }
                    break;

                case R.id.tvQQ:
                    // QQ分享
                    share(0);
                    PopShare.dismiss();
                    break;

                case R.id.tvQzone:
                    // QQ空间分享
                    share(1);
                    PopShare.dismiss();
                    break;

                case R.id.tvWechat:
                    // 微信好友分享
                    wechatShare(0);
                    PopShare.dismiss();
                    break;

                case R.id.tvFriends:
                    // 微信朋友圈分享
                    wechatShare(1);
                    PopShare.dismiss();
                    break;


            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mTencent is created and views are bound before initView wires listeners and uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_share);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        imgTop = (ImageView) findViewById(R.id.imgTop);
        img = (ImageView) findViewById(R.id.img);
        tvCode = (TextView) findViewById(R.id.tvCode);
        lvMa = (LinearLayout) findViewById(R.id.lvMa);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The saved copy of the extras is restored after onCreate, replacing the bundle that
        // initView read from the intent.
        outState.putAll(bundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        bundle = savedInstanceState;
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void initView() {
        thumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.logo_share);
        btnBack.setOnClickListener(listener);
        bundle = getIntent().getExtras();
        // lvMa is made visible only when the code extra has at least one character; otherwise it
        // keeps its layout visibility.
        if (bundle.getString("code").length() > 0) {
            lvMa.setVisibility(View.VISIBLE);
        }
        tvCode.setText(bundle.getString("code"));
        img_url = bundle.getString("img_url") != null ? bundle.getString("img_url") : "http://images.example/share/logo_share.png";
        // Registration happens before the share button is wired, so wechatShare finds api ready.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        imgTop.setOnClickListener(listener);
        try {
            // QR image of url at a size of CommonTools.dip2px(mContext, 140). If encoding throws
            // WriterException, the trace is printed and img keeps whatever the layout set.
            Bitmap qrCodeBitmap = EncodingHandler.createQRCode(bundle.getString("url"), CommonTools.dip2px(mContext, 140));
            img.setImageBitmap(qrCodeBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the QQ share screen's result to the Tencent SDK for delivery to a listener that
        // ignores it.
        ShareListener myListener = new ShareListener();
        // 在调用SDK的分享方法,或是登陆授权时,要给Tencent类设置监听器IUiListener,用来接收. 在login和share的结果
        Tencent.onActivityResultData(requestCode, resultCode, data, myListener);

    }

    //微信分享
    private void wechatShare(int flag) {
        // 初始化要分享的网页对象
        WXWebpageObject webpage = new WXWebpageObject();

        // The QR image and both WeChat and QQ shares all use the same url extra.
        webpage.webpageUrl = bundle.getString("url");

// 实例分享内容WXMediaMessage
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = bundle.getString("title");
        msg.description = bundle.getString("des");
        msg.setThumbImage(thumb);

//        封装WXMediaMessage到SendMessageToWX.Req。
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Millisecond timestamp used as this request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 0 targets a single WeChat chat; 1 targets Moments.
        req.scene = (flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
        api.sendReq(req);
    }

    @Override
    public void onReq(BaseReq req) {
        // Only a default branch: requests from WeChat are not acted on.
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a default branch: share responses are not acted on.
        switch (resp.getType()) {
            default:
                break;
        }
    }


    //QQ分享部分
    private void share(int type) {
        final Bundle params = new Bundle();
        // A non-zero type adds 1 under SHARE_TO_QQ_EXT_INT for the Qzone entry; type 0 is a plain
        // QQ chat share.
        if (type != 0) {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
                    QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 1);
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
                    QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        }

        params.putString(QQShare.SHARE_TO_QQ_TITLE, bundle.getString("title"));

        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, bundle.getString("des"));
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,
                bundle.getString("url"));

        // QQ takes the image by URL, while WeChat gets the decoded thumb.
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, img_url);
        mTencent.shareToQQ(this, params, new ShareListener());

    }

    /**
     * Every QQ share outcome is ignored.
     */
    private class ShareListener implements IUiListener {

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError error) {
        }

    }

    //分享，声明一个PopWindow的部分
    public class SharePop extends PopupWindow {

        /**
         * Inflates the share sheet, configures it and shows it at once anchored on parent.
         */
        public SharePop(View parent) {
            super(mContext);

            View view = View.inflate(mContext, R.layout.pop_share, null);
            LinearLayout lvShare = (LinearLayout) view.findViewById(R.id.lvShare);
            // The slide-in runs only when the sheet is first built.
            lvShare.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            TextView tvQQ = (TextView) view.findViewById(R.id.tvQQ);
            TextView tvQzone = (TextView) view.findViewById(R.id.tvQzone);
            TextView tvWechat = (TextView) view.findViewById(R.id.tvWechat);
            TextView tvFriends = (TextView) view.findViewById(R.id.tvFriends);
            Button btnCanncel = (Button) view.findViewById(R.id.btnCanncel);

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Full-screen, no background, focusable and outside-touchable.
            setBackgroundDrawable(null);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.TOP, 0, 0);
            update();

            // Entries reuse the activity listener; cancel just dismisses.
            tvQQ.setOnClickListener(listener);
            tvQzone.setOnClickListener(listener);
            tvWechat.setOnClickListener(listener);
            tvFriends.setOnClickListener(listener);
            btnCanncel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

}
