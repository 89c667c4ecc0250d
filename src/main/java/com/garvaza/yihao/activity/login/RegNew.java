/*
 * Runs a sign-up screen. The user enters a phone number and asks for an SMS code, then fills in
 * the code, password, name, ID card and remark, picks a trade and years of work from one popup,
 * picks a province, city and area from a three-wheel popup, and can choose a head image.
 * Submitting starts a chain of AsyncTasks, each started from the previous one's onPostExecute:
 * check the code, upload the face image and sign up, sign in by phone, fetch the authorize code
 * and save the user locally, then post the profile and push it to the show master. The tasks share
 * the activity fields strPhone and strPwd. Provinces and cities come from an asset JSON file, and
 * areas come from a map held by the application.
 */
package com.garvaza.yihao.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.byl.imageselector.MultiImageSelectorActivity;
import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.model.UserModel;
import com.garvaza.yihao.tool.HostService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//注册 - 完成
public class RegNew extends BaseActivity implements OnWheelChangedListener {

    /**
     * Replaced with a new 60-second countdown on each successful code request, so several sends
     * create several timers.
     */
    private TimeCount time;
    private ImageButton btnBack;
    private Button btnOk;
    private Button btnArea;
    private Button btnGetCode;
    private EditText etRemark;
    private EditText etPhone;
    private EditText etPwd;
    private EditText etCard;
    private EditText etName;
    private EditText etCode;
    private LinearLayout lvWindows;
    private LinearLayout lvWindowsService;
    /**
     * The three region wheels are assigned only inside the Popup constructor, and the other two
     * inside PopService, so updateCities and updateAreas must not run before the region popup has
     * been built.
     */
    private WheelView wheel1, wheel2, wheel3, wheelService, wheelHobby;
    private Button btnService;
    private Button btnHobby;
    /**
     * Indexes into wheelDatas and wheelDatas2. They start at 0, so the buttons first show the
     * first entry of each array.
     */
    private int servicePos, hobbyPos;
    /**
     * Both popups are created on the first tap and then shown again on later taps, so the wheel
     * positions from the last visit remain.
     */
    private Popup pop;
    private PopService popService;
    private ImageView imgHead;

    /**
     * The text of the chosen entry is copied onto a button, and that button text is what
     * postAsyncTask sends as user_service or jobs.
     */
    private String[] wheelDatas = {"水电工", "木工", "泥瓦工", "油漆工", "杂工", "项目经理(包工头)"};
    private String[] wheelDatas2 = {"1年", "2年", "3年", "4年", "5年", "5年以上"};

    // 所有省
    private String[] mProvinceDatas;
    // key - 省 value - 市
    private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    // key - 市 values - 区
    private Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();
    // 当前省的名称
    private String mCurrentProviceName = "";
    // 当前市的名称
    private String mCurrentCityName = "";
    // 当前区的名称
    private String mCurrentAreaName = "";

    /**
     * The confirmed region. Only the region popup's OK button and initView write these, while the
     * mCurrent* fields follow the wheels live, so Cancel leaves the submitted region unchanged.
     */
    private String strProvice, strCity, strArea;
    /**
     * Wheel positions restored when the region popup opens. They come from the stored location
     * when one exists and stay 0 otherwise.
     */
    private int mCurrentProviceIndex = 0;
    private int mCurrentCityIndex = 0;
    private int mCurrentAreaIndex = 0;

    /**
     * Holds the parsed asset JSON only from initJsonData until the end of initDatas, which sets it
     * back to null.
     */
    private JSONObject mJsonObj;
    /**
     * Set to false only after initView has built the province list. Until then the area button
     * shows a wait toast instead of opening a picker that needs mProvinceDatas.
     */
    private boolean isLoading = true;
    /**
     * strPhone is captured when the code is requested, not when the form is submitted. strPwd
     * starts as the typed password and is later replaced by the authorize code.
     */
    private String strPhone = "", strPwd = "";
    /**
     * Filled from the image selector's result. Only the first path is displayed and uploaded.
     */
    private ArrayList<String> mSelectPath = new ArrayList<>();
    private UserDao dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_new);
        // Replaces the empty map created at the field with the application's city-to-areas map.
        // initDatas fills only the province-to-cities map, so area lists come only from here.
        mAreaDatasMap = ((BaseApplication) getApplication()).mAreaDatasMap;
        // findViewById must run first, because initView attaches listeners to the fields it
        // assigns.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnGetCode = (Button) findViewById(R.id.btnGetCode);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnService = (Button) findViewById(R.id.btnService);
        btnHobby = (Button) findViewById(R.id.btnHobby);
        btnArea = (Button) findViewById(R.id.btnArea);
        etRemark = (EditText) findViewById(R.id.etRemark);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPwd = (EditText) findViewById(R.id.etPwd);
        etCode = (EditText) findViewById(R.id.etCode);
        etName = (EditText) findViewById(R.id.etName);
        etCard = (EditText) findViewById(R.id.etCard);
        imgHead = (ImageView) findViewById(R.id.imgHead);
    }

    @Override
    protected void initView() {
        btnBack.setOnClickListener(listener);
        btnOk.setOnClickListener(listener);
        btnService.setOnClickListener(listener);
        btnHobby.setOnClickListener(listener);
        btnArea.setOnClickListener(listener);
        btnGetCode.setOnClickListener(listener);
        imgHead.setOnClickListener(listener);

        // With no stored location, the names stay empty and the indices stay 0, so the area button
        // shows just two spaces.
        if (BaseApplication.loc != null) {
            mCurrentProviceName = BaseApplication.loc.getProviceName();
            mCurrentCityName = BaseApplication.loc.getCityName();
            mCurrentAreaName = BaseApplication.loc.getAreaName();
            mCurrentProviceIndex = BaseApplication.loc.getProviceIndex();
            mCurrentCityIndex = BaseApplication.loc.getCityIndex();
            mCurrentAreaIndex = BaseApplication.loc.getAreaIndex();
        }
        // Seeds the confirmed region from the location, so a submission made without opening the
        // picker still carries a city.
        strProvice = mCurrentProviceName;
        strCity = mCurrentCityName;
        strArea = mCurrentAreaName;
        btnArea.setText(mCurrentProviceName + " " + mCurrentCityName + " " + mCurrentAreaName);

        btnService.setText(wheelDatas[servicePos]);
        btnHobby.setText(wheelDatas2[hobbyPos]);
        // initJsonData must come first, because initDatas reads the mJsonObj it sets.
        initJsonData();
        initDatas();
        isLoading = false;
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Request code 2 is the value onActivityResult checks before accepting the
                // selection.
                case R.id.imgHead: { //头像
                    Intent intent = new Intent(RegNew.this, MultiImageSelectorActivity.class);
                    // 是否显示调用相机拍照
                    intent.putExtra("show_camera", true);
                    // 最大图片选择数量
                    intent.putExtra("max_select_count", 1);
                    // 设置模式
                    intent.putExtra("select_count_mode", 1);
                    // 默认选择
                    if (mSelectPath != null && mSelectPath.size() > 0) {
                        intent.putExtra("default_list", mSelectPath);
                    }
                    startActivityForResult(intent, 2);
                    break;
                }
                case R.id.btnBack:
                    finish();
                    break;
                case R.id.btnOk:
                    strPwd = etPwd.getText().toString();
                    // Checks run in order and stop at the first failure: code shorter than 4,
                    // password shorter than 4, or blank name. ID card and remark are not checked.
                    // Passing all three starts postCheckAsyncTask, the head of the submit chain.
                    if (etCode.getText().toString().length() < 4) {
                        Toast.makeText(getApplication(), "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                    } else if (strPwd.length() < 4) {
                        Toast.makeText(getApplication(), "请输入密码（至少4位）", Toast.LENGTH_SHORT).show();
                    } else if (etName.getText().toString().trim().length() == 0) {
                        Toast.makeText(getApplication(), "姓名不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        new postCheckAsyncTask().execute();
                    }
                    break;
                case R.id.btnArea:
                    // The first tap builds the Popup, which shows itself in its constructor. Later
                    // taps show the same window again and replay the drop animation on lvWindows,
                    // which that constructor assigned.
                    if (!isLoading) {
                        if (pop == null)
                            pop = new Popup(btnArea);
                        else {
                            pop.showAtLocation(btnArea, Gravity.BOTTOM, 0, 0);
                            lvWindows.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.drop));
                        }
                    } else {
                        Toast.makeText(getApplication(), "加载省市区数据，请稍等！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btnGetCode:
                    strPhone = etPhone.getText().toString();
                    // Only the length is checked. For example, "1234567" (7 characters) is
                    // rejected, while any 8 or more characters are sent.
                    if (strPhone.length() < 8)
                        Toast.makeText(getApplication(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    else {
                        new postCodeAsyncTask().execute();
                    }
                    break;

                // Both buttons open one popup that holds both wheels. The constructor anchors it
                // to whichever button was tapped first, and later shows use the tapped view.
                case R.id.btnService:
                case R.id.btnHobby:
                    if (popService == null)
                        popService = new PopService(v);
                    else {
                        popService.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                        lvWindowsService.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.drop));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra("select_result");
            ImageLoader.getInstance().displayImage("file://" + mSelectPath.get(0), imgHead);
        }
    }

    /**
     * Optionally uploads the head image, then signs the user up. commonHead starts with ret "0",
     * so when no image was chosen, or the upload throws IOException before assignment, user_face
     * is sent as "0". Otherwise it is the ret returned by the upload.
     */
    public class postRegAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        CommonModel model;
        /**
         * The same pattern is used to send the current time as user_brithday.
         */
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        CommonModel commonHead = new CommonModel();

        public postRegAsyncTask() {
            commonHead.setRet("0");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (mSelectPath.size() > 0) {
                try {
                    // 1.图片压缩
                    // 2.压缩后转字符串
                    // 3.上传
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    // The bitmap from revitionImageSize is JPEG-compressed at quality 80,
                    // Base64-encoded and sent as fp_base64str.
                    Bitmap bmp = revitionImageSize(mSelectPath.get(0));

                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                    String content = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    Map<String, Object> mapHead = new HashMap<String, Object>();
                    mapHead.put("fp_base64str", content);
                    commonHead = HostService.CommonMethod(mapHead, "customers_UserFaceUploadAndResult", "user_face");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            JSONObject object = new JSONObject();

            try {
                object.put("user_name", etName.getText().toString());
                object.put("user_brithday", df.format(new Date()));
                // The city is sent as "province,city". For example, province A and city B give
                // "A,B".
                object.put("user_city", strProvice + "," + strCity);
                object.put("user_gender", "男");
                object.put("user_face", commonHead.getRet());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("strPhoneNo", strPhone);
            map.put("strSignupPwd", strPwd);
            // The single object is wrapped in brackets, giving a one-element JSON array such as
            // [{"user_name":...}].
            map.put("strPostJsons", "[" + object.toString() + "]");
            model = HostService.CommonMethod(map, "customers_SignupByFinishMethod", "ident");
            // Always returns true. The outcome travels in model, which onPostExecute checks.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Success moves on to sign-in. A failure shows the server's error text when it is
            // non-empty, and the generic error string otherwise.
            if (model.Success()) {
                Toast.makeText(getApplication(), "注册成功", Toast.LENGTH_SHORT).show();
                new postLoginAsyncTask().execute();
            } else if (model.Error() != null && model.Error().length() > 0) {
                Toast.makeText(getApplication(), model.Error(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplication(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Signs in with the captured phone and password. The ret of the returned model is the user
     * ident handed to getAuthorizeCodedAsyncTask.
     */
    private class postLoginAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private CommonModel model;

        public postLoginAsyncTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            model = HostService.SigninByPhoneNo(strPhone, strPwd);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (model.Success()) {
                new getAuthorizeCodedAsyncTask(model.getRet()).execute();
            } else if (model.Error() != null && model.Error().length() > 0) {
                Toast.makeText(getApplication(), model.Error(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplication(), getResources().getString(R.string.contect_error), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * strCode is a field initializer, so the code text is read on the UI thread when the task is
     * created at submit time.
     */
    private class postCheckAsyncTask extends AsyncTask<Void, Integer, Boolean> {

        String strCode = etCode.getText().toString();

        public postCheckAsyncTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("strPhoneNo", strPhone);
            map.put("nPhoneCode", strCode);
            // The server's success flag becomes the task result, and only true continues to
            // registration.
            return HostService.CommonMethod(map, "customers_SignupByMatchPhoneCode").Success();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                new postRegAsyncTask().execute();
            } else
                Toast.makeText(getApplication(), "验证码错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Exchanges the account and password for an authorize code, then records the user locally.
     */
    private class getAuthorizeCodedAsyncTask extends AsyncTask<Void, Integer, Boolean> {

        private CommonModel common;
        private String ident;

        public getAuthorizeCodedAsyncTask(String ident) {
            this.ident = ident;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("authAccount", strPhone);
            map.put("authCoded", strPwd);
            // Sent as a Boolean object rather than text. HostService decides how it is encoded.
            map.put("authLocalized", false);
            common = HostService.CommonMethod(map, "customers_GetAuthorizeCoded", "authorizeCoded");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (common.Success()) {
                // From here on strPwd holds the returned authorize code, and that value, not the
                // typed password, is stored as the user's password.
                strPwd = common.getRet();
                dao = new UserDao(getApplication());
                // Adds a new local user or updates the existing one under the same ident, setting
                // the same fields either way. Integer.parseInt throws NumberFormatException if the
                // ident is not numeric.
                UserModel user = dao.UserFind(ident);
                if (user == null) {
                    user = new UserModel();
                    user.setID(Integer.parseInt(ident));
                    user.setPhoneNo(strPhone);
                    user.setPassword(strPwd);
                    user.setLoginOut(1);
                    dao.UserAdd(user);
                } else {
                    user.setID(Integer.parseInt(ident));
                    user.setPhoneNo(strPhone);
                    user.setPassword(strPwd);
                    user.setLoginOut(1);
                    dao.UserUpdate(user);
                }
                // Must be set before postAsyncTask starts, because its onPreExecute reads
                // app.USER.getID().
                app.USER = user;
                //用户信息
                SharedPreferences mySharedPreferences = getSharedPreferences("User",
                        Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putString("phone", strPhone);
                editor.commit();
                //上传施工人员信息

                new postAsyncTask().execute();
            } else if (common.Error() != null && common.Error().length() > 0) {
                Toast.makeText(getApplication(), common.Error(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplication(), getResources().getString(R.string.contect_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends two requests: the profile update by ident, and a worker entry pushed to the show
     * master. Both maps are built in onPreExecute because they read views, which must happen on
     * the UI thread.
     */
    private class postAsyncTask extends AsyncTask<Void, Integer, Boolean> {

        private Map<String, Object> map = new HashMap<String, Object>();
        private Map<String, Object> map2 = new HashMap<String, Object>();
        private JSONObject object,object2;
        private CommonModel common,common2;

        public postAsyncTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            map.put("nIdent", app.USER.getID());
            object = new JSONObject();
            object2 = new JSONObject();
            try {
                object.put("user_name", etName.getText().toString());
                object.put("user_service", btnService.getText().toString());
                object.put("user_hobby", btnHobby.getText().toString());
                object.put("user_remark", etRemark.getText().toString());
                // Uses the confirmed region, in the same "province,city" format as registration.
                object.put("user_city", strProvice + "," + strCity);
                // 未定位时不带位置
                if (BaseApplication.loc != null) {
                    object.put("user_locate", BaseApplication.loc.getAddress());
                    object.put("user_locate_lat", "" + BaseApplication.loc.getLatitude());
                    object.put("user_locate_lng", "" + BaseApplication.loc.getLongitude());
                }

                object2.put("name", etName.getText().toString());
                SharedPreferences mySharedPreferences = getBaseContext().getSharedPreferences("User",
                        Activity.MODE_PRIVATE);
                object2.put("phone", mySharedPreferences.getString("phone",""));
                object2.put("jobs", btnService.getText().toString());
                object2.put("idcard", etCard.getText().toString());
                object2.put("remark", etRemark.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            map.put("strPostJsons", "[" + object.toString() + "]");

            // The owner id is the same ident as nIdent. The city and area are sent separately as
            // strShowLoc1 and strShowLoc2.
            map2.put("ident_owner", app.USER.getID());
            map2.put("strShowLoc1", strCity);
            map2.put("strShowLoc2", strArea);
            map2.put("strPostJsons", "[" + object2.toString() + "]");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The two calls run one after the other, and the second is sent whatever the first
            // returned.
            common = HostService.CommonMethod(map, "customers_SetUserInfoByIdent");
            common2 = HostService.CommonMethod(map2, "showMaster_PushToShowMaster");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The screen closes only when both calls succeed. Otherwise it shows both error
            // strings joined with a space and stays open.
            if (common.Success()&&common2.Success()) {
                Toast.makeText(getApplication(),"报名成功！",Toast.LENGTH_SHORT).show();
                finish();
            }else
                Toast.makeText(getApplication(),common.Error()+" "+common2.Error(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the SMS code. The button is disabled with 50%-alpha white text (#80ffffff) while
     * the request runs.
     */
    public class postCodeAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        CommonModel model;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            btnGetCode.setEnabled(false);
            btnGetCode.setTextColor(Color.parseColor("#80ffffff"));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("strPhoneNo", strPhone);
            model = HostService.CommonMethod(map, "customers_SignupBySentPhoneCode", "SignupVerCode");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // On success, starts a 60 000 ms countdown ticking every 1000 ms and moves focus to
            // the code field. On failure, the button is restored at once.
            if (model.Success()) {
                Toast.makeText(getApplication(), "已经发送短信，请耐心等待！", Toast.LENGTH_SHORT).show();
                time = new TimeCount(60000, 1000);
                time.start();// 开始计时
                etCode.setFocusable(true);
                etCode.setFocusableInTouchMode(true);
                etCode.requestFocus();
            } else {
                Toast.makeText(getApplication(), model.Error(), Toast.LENGTH_SHORT).show();
                btnGetCode.setTextColor(Color.parseColor("#ffffff"));
                btnGetCode.setEnabled(true);
            }
        }
    }

    /**
     * Keeps the code button disabled and counting down until onFinish enables it again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btnGetCode.setText("重新验证");
            btnGetCode.setEnabled(true);
            btnGetCode.setTextColor(Color.parseColor("#ffffff"));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division drops the fraction. For example, 45 300 ms remaining shows
            // "重新获取45s".
            btnGetCode.setText("重新获取" + millisUntilFinished / 1000 + "s");
        }
    }

    /**
     * Province, city and area picker. The constructor shows the window itself, so callers only
     * create it.
     */
    public class Popup extends PopupWindow {

        public Popup(View parent) {
            super(mContext);
            View view = View.inflate(mContext, R.layout.pop_city, null);
            lvWindows = (LinearLayout) view.findViewById(R.id.lvWindows);
            lvWindows.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.drop));
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            // A background drawable plus setOutsideTouchable lets a touch outside the content
            // dismiss the window.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);

            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            wheel1 = (WheelView) view.findViewById(R.id.wheel1);
            wheel2 = (WheelView) view.findViewById(R.id.wheel2);
            wheel3 = (WheelView) view.findViewById(R.id.wheel3);

            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mProvinceDatas,
                    100, 3);
            wheel1.setAdapter(adapter);
            // The activity is the listener for all three wheels, and onChanged routes each event
            // by wheel identity.
            wheel1.addChangingListener(RegNew.this);
            wheel2.addChangingListener(RegNew.this);
            wheel3.addChangingListener(RegNew.this);

            // Restores positions in dependency order: the province first, so the city list matches
            // it, then the city and area adapters are rebuilt, then the saved city and area
            // indices are applied.
            wheel1.setCurrentItem(mCurrentProviceIndex);
            updateCities();
            updateAreas();
            wheel2.setCurrentItem(mCurrentCityIndex);
            wheel3.setCurrentItem(mCurrentAreaIndex);

            Button btnCanncel = (Button) view.findViewById(R.id.btnCanncel);
            btnCanncel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            Button btnOk = (Button) view.findViewById(R.id.btnOk);
            btnOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only OK copies the live names into the confirmed fields. Cancel dismisses
                    // the window but keeps the wheel positions, which are still shown when the
                    // window is reopened.
                    strProvice = mCurrentProviceName;
                    strCity = mCurrentCityName;
                    strArea = mCurrentAreaName;
                    btnArea.setText(mCurrentProviceName + " " + mCurrentCityName + " " + mCurrentAreaName);
                    dismiss();
                }
            });
        }
    }


    /**
     * Trade and years picker. OK copies both wheel positions into servicePos and hobbyPos and
     * relabels both buttons, while Cancel leaves them unchanged.
     */
    private class PopService extends PopupWindow {

        public PopService(View parent) {
            super(mContext);
            View view = View.inflate(mContext, R.layout.pop_service, null);
            lvWindowsService = (LinearLayout) view.findViewById(R.id.lvWindows);
            lvWindowsService.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.drop));
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);

            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            TextView tvPopTitle = (TextView) view.findViewById(R.id.tvPopTitle);
            Button btnOk = (Button) view.findViewById(R.id.btnOk);
            Button btnCanncel = (Button) view.findViewById(R.id.btnCanncel);

            tvPopTitle.setText("工种 年龄");
            wheelService = (WheelView) view.findViewById(R.id.wheelService);
            wheelHobby = (WheelView) view.findViewById(R.id.wheelHobby);

            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(wheelDatas,
                    100, 1);
            ArrayWheelAdapter<String> adapter1 = new ArrayWheelAdapter<String>(wheelDatas2,
                    100, 1);
            wheelService.setAdapter(adapter);
            wheelHobby.setAdapter(adapter1);
            wheelService.setCurrentItem(servicePos);
            wheelHobby.setCurrentItem(hobbyPos);

            btnCanncel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    servicePos = wheelService.getCurrentItem();
                    hobbyPos = wheelHobby.getCurrentItem();
                    btnService.setText(wheelDatas[servicePos]);
                    btnHobby.setText(wheelDatas2[hobbyPos]);
                    dismiss();
                }
            });
        }
    }

    /**
     * 解析省市区的JSON数据
     */
    private void initDatas() {
        // Reads "citylist". Each entry's "p" is a province and its "c" array holds objects whose
        // "n" is a city. For example, [{"p":"A","c":[{"n":"X"},{"n":"Y"}]},{"p":"B"}] gives
        // provinces [A,B] and the map {A:[X,Y]}.
        try {
            JSONObject jsonP;
            JSONObject jsonC;

            JSONArray jsonCs = null;

            JSONArray jsonArray = null;
            jsonArray = mJsonObj.getJSONArray("citylist");

            mProvinceDatas = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonP = jsonArray.getJSONObject(i);// 每个省的json对象
                String province = jsonP.getString("p");// 省名字
                mProvinceDatas[i] = province;

                try {
                    // A province without a "c" array stays in the list but gets no map entry, so
                    // updateCities shows a single blank city for it.
                    jsonCs = jsonP.getJSONArray("c");
                } catch (Exception e1) {
                    continue;
                }

                String[] mCitiesDatas;
                String city;
                mCitiesDatas = new String[jsonCs.length()];
                for (int j = 0; j < jsonCs.length(); j++) {
                    jsonC = jsonCs.getJSONObject(j);
                    city = jsonC.getString("n");// 市名字
                    mCitiesDatas[j] = city;
                }
                mCitisDatasMap.put(province, mCitiesDatas);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Releases the parsed tree, since only the arrays built above are used later.
        mJsonObj = null;
    }

    /**
     * 从assert文件夹中读取省市区的json文件，然后转化为json对象
     */
    private void initJsonData() {
        // Lines are joined without separators and trimmed before parsing. An IO or JSON failure is
        // only printed, and mJsonObj stays null.
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = getAssets().open("city2.json");
            BufferedReader bf = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }

            is.close();

            mJsonObj = new JSONObject(sb.toString().trim());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据当前的市，更新区WheelView的信息
     */
    private void updateAreas() {

        // Gets the city name from the city wheel's position. When the province has no cities, or
        // the position is past the end of its list, the lookup throws and the code falls back to
        // the first city (or "") and moves the wheel to 0.
        int pCurrent = wheel2.getCurrentItem();
        try {
            mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
        } catch (Exception e) {
            String[] cities = mCitisDatasMap.get(mCurrentProviceName);
            // 无市数据的省只显示一个空项
            mCurrentCityName = cities != null ? cities[0] : "";
            wheel2.setCurrentItem(0);
        }

        // Areas are looked up by city name in the application map. A city with no entry gets one
        // blank item.
        String[] areas = mAreaDatasMap.get(mCurrentCityName);
        if (areas == null) {
            areas = new String[]{""};
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(areas,
                100, 3);
        wheel3.setAdapter(adapter);
        // Reapplies the last area index. When the new list is shorter, for example index 5 against
        // 3 areas, indexing areas throws and the first area is chosen instead.
        try {
            wheel3.setCurrentItem(mCurrentAreaIndex);
            mCurrentAreaName = areas[mCurrentAreaIndex];
        } catch (Exception e) {
            wheel3.setCurrentItem(0);
            mCurrentAreaName = areas[0];
        }
        // Records the position read at the start, even when the fallback above moved the wheel to
        // 0.
        mCurrentCityIndex = pCurrent;
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities() {
        // Rebuilds the city wheel for the chosen province, falling back to one blank city when the
        // province has none. It reapplies the old city index and lets updateAreas correct an index
        // with no city before the province index is recorded.
        int pCurrent = wheel1.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities == null) {
            cities = new String[]{""};
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(cities,
                100, 3);
        wheel2.setAdapter(adapter);
        wheel2.setCurrentItem(mCurrentCityIndex);
        updateAreas();

        mCurrentProviceIndex = pCurrent;
    }

    /**
     * A province change rebuilds cities and areas, and a city change rebuilds areas. An area
     * change only records the name and index, using an empty name when the current city has no
     * area list.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wheel1) {
            updateCities();
        } else if (wheel == wheel2) {
            updateAreas();
        } else if (wheel == wheel3) {
            String[] areas = mAreaDatasMap.get(mCurrentCityName);
            // 无区数据的市只显示一个空项
            mCurrentAreaName = areas != null ? areas[newValue] : "";
            mCurrentAreaIndex = newValue;
        }
    }
}
