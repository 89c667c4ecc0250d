/*
 * Lets a user sign in with a phone number and a one-time code sent by the server, and keeps the
 * result in the "User" shared preferences. If those preferences already hold the jxs_login flag,
 * the screen closes at once. Otherwise the get-code button runs postSupportCodeAsyncTask, which on
 * success starts a 60-second TimeCountSuppor that keeps the button disabled. The login button or
 * the keyboard's Done key runs ok(), which starts postMatchAsyncTask. Both tasks read the shared
 * strPhone field, which the UI thread sets just before each one starts, and a successful match
 * stores the server's returned value and the flag, then closes the screen.
 */
package com.garvaza.yihao.activity.login;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.tool.HostService;

import java.util.HashMap;
import java.util.Map;

/**
 * 经销商登录
 *
 */
public class JXSLoginIn extends BaseActivity implements TextView.OnEditorActionListener{

    private ImageButton btnBack;
    private EditText username, txCode;
    private Button btnLogin, btnGetCode;
    private ScrollView scroll;
    /**
     * A new 60-second countdown replaces this after every successful code request; while it runs,
     * the button shows the seconds left.
     */
    private TimeCountSuppor timeSuppor;
    /**
     * Trimmed phone text, written on the UI thread right before either task is executed and read
     * by both tasks, including their background steps.
     */
    private String strPhone;
    private SharedPreferences mSharedPreferences;


    /**
     * Created with the activity on the main thread, so its delayed runnables run there and may
     * touch views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jxs_login);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        username = (EditText) findViewById(R.id.username);
        txCode = (EditText) findViewById(R.id.txCode);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnGetCode = (Button) findViewById(R.id.btnGetCode);
        scroll = (ScrollView) findViewById(R.id.scroll);
    }

    @Override
    protected void initView() {
        mSharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
        // Prefills the phone saved by the last login attempt, or an empty string when none was
        // saved.
        username.setText(mSharedPreferences.getString("strPhone", ""));
        // A previous successful login set this flag, so the screen closes without wiring any
        // listeners.
        if (mSharedPreferences.getBoolean("jxs_login", false)) {
            finish();
        } else {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ok();
                }
            });

            btnGetCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    strPhone = username.getText().toString().trim();


                    // Length is the only check: after trimming, 7 characters show the phone prompt
                    // and 8 or more send the request.
                    if (strPhone.length() < 8) {
                        Toast.makeText(getBaseContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                    } else {
                        // A new task is built each time because an AsyncTask instance can run only
                        // once.
                        new postSupportCodeAsyncTask().execute();

                    }

                }
            });

            username.setOnTouchListener(touch);
            txCode.setOnTouchListener(touch);
            txCode.setOnEditorActionListener(this);

        }

    }

    // 软键盘点击ok后的用户动作
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done logs in; returning true marks every action as handled, even ones that did
        // nothing.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                ok();
                break;
        }
        return true;
    }

    private void ok() {

        strPhone = username.getText().toString().trim();


        // The phone is checked before the code, so with both fields empty only the phone prompt
        // shows.
        if (TextUtils.isEmpty(username.getText().toString())) {
            Toast.makeText(getBaseContext(), "请输入手机号", Toast.LENGTH_SHORT).show();

        } else if (TextUtils.isEmpty(txCode.getText().toString())) {
            Toast.makeText(getBaseContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            new postMatchAsyncTask().execute();
        }
    }

    /**
     * TextView触摸事件
     */
    private View.OnTouchListener touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the field still take the touch, so focus and the cursor behave
            // as usual.
            changeScrollView();
            return false;
        }
    };

    private void changeScrollView() {
        // Scrolling is posted 300 ms later instead of run at once; scrollTo with the view's own
        // height goes as far down as the content allows, because ScrollView clamps the offset,
        // which brings the lower fields into view.
        handler.postDelayed(new Runnable() {
            public void run() {
                scroll.scrollTo(0, scroll.getHeight());
            }
        }, 300);
    }

    public class postMatchAsyncTask extends AsyncTask<Void, Void, Boolean> {
        CommonModel common;
        /**
         * Read when the task is constructed on the UI thread, so doInBackground never touches the
         * EditText.
         */
        String strCode = txCode.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("strPhoneNo", strPhone);
            map.put("nPhoneCode", strCode);
            common = HostService.CommonMethod(map, "storeMaster_StoreAgencyCheckoutByMatchPhoneCode");
            // Always true; onPostExecute judges the outcome from common instead.
            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // The phone is saved whether or not the match succeeds, so the next visit prefills it.
            editor.putString("strPhone", strPhone);
            if (common.Success()) {
                editor.putString("jxs", common.getRet());
                // With this flag set, initView closes the screen on the next open.
                editor.putBoolean("jxs_login", true);
                editor.commit();
                finish();
            } else {
                editor.commit();
                Toast.makeText(getBaseContext(), common.Error(), Toast.LENGTH_SHORT).show();
            }


        }
    }

    public class postSupportCodeAsyncTask extends AsyncTask<Void, Void, Boolean> {
        CommonModel common;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabled before sending so repeated taps cannot start parallel requests; a failure
            // re-enables it, and on success the countdown's onFinish does.
            btnGetCode.setEnabled(false);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("strPhoneNo", strPhone);
            common = HostService.CommonMethod(map, "storeMaster_StoreAgencyCheckoutBySentPhoneCode", "SignupVerCode");
            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (common.Success()) {
                Toast.makeText(getBaseContext(), getString(R.string.sendcode), Toast.LENGTH_SHORT).show();
                // 60,000 ms in 1,000 ms steps, so onTick runs about once a second.
                timeSuppor = new TimeCountSuppor(1 * 60 * 1000, 1000);
                timeSuppor.start();
                // The code goes to the phone by text message only; the user types it.
                txCode.requestFocus();
            } else {
                Toast.makeText(getBaseContext(), common.Error(), Toast.LENGTH_SHORT).show();
                btnGetCode.setEnabled(true);
            }


        }
    }

    class TimeCountSuppor extends CountDownTimer {

        public TimeCountSuppor(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnGetCode.setText("获取验证码");
            btnGetCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 45,300 ms left shows 45s.
            btnGetCode.setText(millisUntilFinished / 1000 + "s 获取验证码");

        }
    }

}
