/*
 * Shows a web page chosen by the launching intent's extras in a WebView, and lets the user share
 * that page's link to QQ, Qzone, a WeChat chat or WeChat Moments. onCreate creates the QQ SDK
 * handle, then findViewById binds the views and initView configures the WebView, reads the extras
 * bundle, picks the share image URL and registers the WeChat API. Together these set bundle,
 * thumb, img_url, api and mTencent before the share button can be tapped. Tapping imgTop opens a
 * SharePop. Its entries route back through the same click listener to share or wechatShare, which
 * read title, des and url from the bundle, and then the popup is dismissed.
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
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

/****************************
 * 科目介绍网页，可分享到QQ和微信
 ******************************/
public class KeMu extends BaseActivity implements IWXAPIEventHandler {

    private WebView toWeb;
    private TextView tvTitle;
    /**
     * Launch extras read in initView. Both share paths read from it, and it is copied into the
     * saved state.
     */
    private Bundle bundle;
    private ImageButton btnBack;
    private ImageView imgTop;

    /**
     * Built lazily on the first imgTop tap and reused afterwards. The share cases dismiss it; they
     * are reachable only from this popup's own views, so it already exists by then.
     */
    private SharePop PopShare;

    /**
     * Logo decoded once in initView and sent as the WeChat thumbnail; the QQ share uses img_url
     * instead.
     */
    private Bitmap thumb;
    private IWXAPI api; // 微信分享的api
    /**
     * Holds the img_url extra, or a fixed fallback when that extra is absent.
     */
    private String img_url; // 分享的图片
    private Tencent mTencent;


    /**
     * One listener serves the activity's own views and the popup's entries, dispatching on view
     * id. An id with no case here does nothing when tapped.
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
                    // The first tap only constructs the popup, because the constructor already
                    // shows it. Later taps reshow the same instance at the top of the window.
                    if (PopShare == null) {
                        PopShare = new SharePop(imgTop);
                    } else {
                        PopShare.showAtLocation(imgTop, Gravity.TOP, 0, 0);
                    }
                    break;

                // Share helpers take 0 for the one-to-one target and 1 for the group target: a QQ
                // chat or Qzone, a WeChat chat or Moments.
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
        // Order matters: mTencent exists before initView, and views are bound before initView
        // attaches listeners and loads the page.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kemu_ersan);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        findViewById();
        initView();
    }

    /**
     * No-argument hook inherited from the base class, unlike Activity.findViewById(int). It binds
     * the four views that initView uses.
     */
    @Override
    protected void findViewById() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        toWeb = (WebView) findViewById(R.id.toWeb);
        imgTop = (ImageView) findViewById(R.id.imgTop);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copies every launch extra into the saved state. onRestoreInstanceState runs after
        // onCreate, so that copy replaces the bundle that initView read from the intent.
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
        // The extras must hold title, and either load_url or url, because the page shown comes
        // from them and every share target uses url.
        thumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.logo_share);
        WebSettings webSetting = toWeb.getSettings();
        webSetting.setBuiltInZoomControls(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // A wide viewport plus overview mode fits the page width to the screen; JavaScript and DOM
        // storage let script-driven pages run.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSaveFormData(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        // 设置不使用缓存
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Loading every clicked link inside this WebView keeps navigation in the activity;
        // returning true marks the URL as handled here.
        toWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        toWeb.setWebChromeClient(new WebChromeClient());
        btnBack.setOnClickListener(listener);
        bundle = getIntent().getExtras();
        tvTitle.setText(bundle.getString("title"));
        // load_url, when present, wins for display only. For example, extras {load_url: A, url: B}
        // show page A but share link B.
        if (bundle.getString("load_url") != null) {
            toWeb.loadUrl(bundle.getString("load_url"));
        } else {
            toWeb.loadUrl(bundle.getString("url"));
        }
        // Without an img_url extra, the QQ share still carries an image through this fixed URL.
        img_url = bundle.getString("img_url") != null ? bundle.getString("img_url") : "http://images.example/share/logo_share.png";
        // The API is created and registered with the app id here, so wechatShare always finds api
        // set.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        imgTop.setOnClickListener(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the QQ share screen's result to the Tencent SDK, which reports it to the
        // listener; ShareListener ignores every outcome.
        ShareListener myListener = new ShareListener();
        // 在调用SDK的分享方法,或是登陆授权时,要给Tencent类设置监听器IUiListener,用来接收. 在login和share的结果
        Tencent.onActivityResultData(requestCode, resultCode, data, myListener);

    }

    //微信分享
    private void wechatShare(int flag) {
        // 初始化要分享的网页对象
        WXWebpageObject webpage = new WXWebpageObject();

        // Shares url, never load_url, so the shared link can differ from the page on screen.
        webpage.webpageUrl = bundle.getString("url");

// 实例分享内容WXMediaMessage
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = bundle.getString("title");
        msg.description = bundle.getString("des");
        msg.setThumbImage(thumb);

//        封装WXMediaMessage到SendMessageToWX.Req。
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags this request as its transaction.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // flag 0 sends to a single WeChat chat; any other value, here 1, posts to Moments.
        req.scene = (flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
        api.sendReq(req);
    }

    @Override
    public void onReq(BaseReq req) {
        // Both WeChat callbacks have only a default branch, so incoming requests and responses
        // cause no action.
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            default:
                break;
        }
    }


    //QQ分享部分
    private void share(int type) {
        final Bundle params = new Bundle();
        // Any non-zero type also puts 1 under SHARE_TO_QQ_EXT_INT, the extra used for the Qzone
        // entry; type 0 is a plain QQ chat share.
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

        // QQ receives the image by URL, not the local thumb bitmap that WeChat gets.
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, img_url);
        mTencent.shareToQQ(this, params, new ShareListener());

    }

    /**
     * Cancel, success and error of a QQ share all do nothing.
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
         * Builds, styles and immediately shows the share sheet; parent serves only as the anchor
         * for showAtLocation.
         */
        public SharePop(View parent) {
            super(mContext);

            View view = View.inflate(mContext, R.layout.pop_share, null);
            LinearLayout lvShare = (LinearLayout) view.findViewById(R.id.lvShare);
            // The slide-in animation is started only here, in the constructor, and the later
            // reshow path does not start it again.
            lvShare.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            TextView tvQQ = (TextView) view.findViewById(R.id.tvQQ);
            TextView tvQzone = (TextView) view.findViewById(R.id.tvQzone);
            TextView tvWechat = (TextView) view.findViewById(R.id.tvWechat);
            TextView tvFriends = (TextView) view.findViewById(R.id.tvFriends);
            Button btnCanncel = (Button) view.findViewById(R.id.btnCanncel);

            // Full-screen, background-less and focusable, so the sheet covers the window and takes
            // key input.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(null);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.TOP, 0, 0);
            update();

            // The four share entries reuse the activity's listener, which shares and then
            // dismisses this popup. Cancel only dismisses.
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
