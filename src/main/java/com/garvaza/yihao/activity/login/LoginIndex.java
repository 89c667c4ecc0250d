/*
 * Drives sign-up, sign-in and password reset from one activity through a full-screen popup whose
 * panels lv1 to lv4 are shown one at a time. The type field (0 register, 1 login, 2 forgot) picks
 * the panel and decides which SMS endpoint, button and countdown the code request uses. The
 * strPhone, strPwd and strName fields carry input between chained AsyncTasks, each of which does
 * its network call in the background and updates views afterwards. Registration checks the SMS
 * code, uploads the avatar and signs up, then logs in automatically. Login fetches an
 * authorization code that replaces strPwd before the user is saved locally and in app.USER, and
 * reset checks the SMS code before posting the new password.
 */
package com.garvaza.yihao.activity.login;

import android.content.Context;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginIndex extends BaseActivity {

	private Button btnReg;// 注册
	private Button btnReg2;// 注册
	private Button btnLogin;// 登录
	private PopReg popReg;
	private EditText regPhone;// 注册手机
	private EditText regName;// 用户名
	private EditText regInvite;// 邀请码
	private EditText regPassword;// 注册密码
	private EditText regCode;// 验证码
	private ImageView imgHead;
	private ImageButton regBtnCanncel;// 取消
	private Button regBtnGetCode;// 立即获取
	private Button regBtnOk;// 确定
	private Button regBtnOk2;// 确定
	private LinearLayout lv1, lv2, lv3, lv4;
	private EditText loginPhone;// 登录手机
	private EditText loginPassword;// 登录密码
	private Button loginBtnForget;// 忘记密码
	private Button loginBtnOk;// 登录
	private Button forgetBtnGetCode, forgetBtnOk2;
	private EditText forgetPhone, forgetPassword1, forgetCode;// 忘记密码
	/**
	 * Shared between the click handlers and the background tasks, which read them when they run;
	 * they are cleared whenever a panel is opened so values from another flow are not sent.
	 */
	private String strPhone, strPwd, strName;

	private UserDao dao;
	private TimeCount time;
	private TimeCount2 time2;

	/**
	 * Only loginBtnForget sets 2, so the popup is always first built with 0 or 1.
	 */
	private int type;// 0注册 1登录 2忘记

	/**
	 * Request code sent to the image selector and matched again in onActivityResult.
	 */
	private int REQUEST_IMAGE = 2;
	/**
	 * Only index 0 is ever used; postReg refuses to register while this list is empty.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<>();
	/**
	 * Root of the popup content, animated each time the popup is shown.
	 */
	private RelativeLayout lvWindows;

	// 控件点击事件
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.imgHead:
				intent = new Intent(LoginIndex.this, MultiImageSelectorActivity.class);
				intent.putExtra("show_camera", true);
				intent.putExtra("max_select_count", 1);
				intent.putExtra("select_count_mode", 1);
				// 默认选择
				if (mSelectPath != null && mSelectPath.size() > 0) {
					intent.putExtra("default_list", mSelectPath);
				}
				startActivityForResult(intent, REQUEST_IMAGE);
				break;
			case R.id.btnLogin:
				type = 1;
				// The first click builds the popup, whose constructor also shows it and picks the
				// panel from type. Later clicks reuse it, so fields and panel visibility must be
				// reset here by hand.
				if (popReg == null) {
					popReg = new PopReg(btnLogin);
				} else {
					strPhone = strPwd = strName = "";
					loginPhone.setText("");
					loginPassword.setText("");
					forgetPhone.setText("");
					forgetPassword1.setText("");
					forgetCode.setText("");
					lv1.setVisibility(View.GONE);
					lv2.setVisibility(View.GONE);
					lv3.setVisibility(View.VISIBLE);
					lv4.setVisibility(View.GONE);
					popReg.showAtLocation(btnLogin, Gravity.BOTTOM, 0, 0);
					lvWindows.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.drop));
				}
				break;

			case R.id.btnReg2:
				// Leaves for RegNew and closes this activity instead of using the popup.
				startActivity(new Intent(getApplication(), RegNew.class));
				finish();
				break;
			case R.id.btnReg:
				type = 0;
				if (popReg == null) {
					popReg = new PopReg(btnReg);
				} else {
					strPhone = strPwd = strName = "";
					regPhone.setText("");
					regPassword.setText("");
					regCode.setText("");
					regName.setText("");
					regInvite.setText("");
					forgetPhone.setText("");
					forgetPassword1.setText("");
					forgetCode.setText("");
					// Clearing the earlier avatar means postReg will demand a new pick, and the
					// placeholder image is restored to match.
					if (mSelectPath != null)
						mSelectPath.clear();
					imgHead.setImageResource(R.drawable.avatar_1);
					lv1.setVisibility(View.VISIBLE);
					lv2.setVisibility(View.GONE);
					lv3.setVisibility(View.GONE);
					lv4.setVisibility(View.GONE);
					popReg.showAtLocation(btnReg, Gravity.BOTTOM, 0, 0);
					lvWindows.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.drop));
				}
				break;
			case R.id.regBtnGetCode:
				strPhone = regPhone.getText().toString();
				// Only the length is checked: 7 characters are rejected, 8 or more pass, with no
				// check on the characters themselves.
				if (strPhone.length() < 8) {
					Toast.makeText(getApplication(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				new postCodeAsyncTask().execute();
				break;
			case R.id.regBtnOk:
				strPwd = regPassword.getText().toString();
				// Needs a code of at least 4 characters and a password of at least 6. strPwd is
				// kept for the later signup call; strPhone was set when the code was requested.
				if (regCode.getText().toString().length() < 4) {
					Toast.makeText(getApplication(), "请输入正确的验证码", Toast.LENGTH_SHORT).show();
					return;
				} else if (strPwd.length() < 6) {
					Toast.makeText(getApplication(), "请输入密码（6位以上的英文或数字）", Toast.LENGTH_SHORT).show();
					return;
				}
				new postCheckAsyncTask().execute();
				break;
			case R.id.regBtnOk2:
				// Re-reads the phone from its field before the signup checks run.
				strPhone = regPhone.getText().toString();
				postReg();
				break;
			case R.id.loginBtnForget:
				// Switches to the forgot panel inside the same popup; type 2 makes the code
				// request use the reset endpoint, the forget button and TimeCount2.
				type = 2;
				strPhone = strPwd = strName = "";
				loginPhone.setText(loginPhone.getText().toString());
				loginPassword.setText("");
				lv1.setVisibility(View.GONE);
				lv2.setVisibility(View.GONE);
				lv3.setVisibility(View.GONE);
				lv4.setVisibility(View.VISIBLE);
				lv4.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.drop));
				break;

			case R.id.loginBtnOk:
				postLogin();
				break;
			case R.id.forgetBtnGetCode:
				strPhone = forgetPhone.getText().toString();
				if (strPhone.length() < 8) {
					Toast.makeText(getApplication(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				new postCodeAsyncTask().execute();
				break;
			case R.id.forgetBtnOk2:
				// strPhone is only filled by forgetBtnGetCode, so the code check and the reset
				// both send the number the code was requested for.
				if (forgetCode.getText().toString().length() < 4) {
					Toast.makeText(getApplication(), "请输入正确的验证码", Toast.LENGTH_SHORT).show();
					return;
				} else if (forgetPassword1.getText().toString().length() < 6) {
					Toast.makeText(getApplication(), "请输入密码（6位以上的英文或数字）", Toast.LENGTH_SHORT).show();
					return;
				}
				new postCheckAsyncTask2().execute();
				break;
			case R.id.regBtnCanncel:
				// The cancel button lives inside the popup, so popReg already exists when this
				// runs.
				popReg.dismiss();
				break;
			}
		}
	};
	private TextView.OnEditorActionListener editListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the Done action hides the keyboard; the switch below reacts to any editor
			// action on these two fields.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				// 当按了Done之后关闭软键盘
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
			}
			switch (v.getId()) {
			case R.id.regName:
				postReg();
				break;
			case R.id.loginPassword:
				postLogin();
				break;
			}
			// Returning false leaves the default editor-action handling in place.
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_index);
		// The DAO is created before any task can need it for saving the user.
		dao = new UserDao(getBaseContext());
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btnReg = (Button) findViewById(R.id.btnReg);
		btnReg2 = (Button) findViewById(R.id.btnReg2);
		btnLogin = (Button) findViewById(R.id.btnLogin);
	}

	/**
	 * 拍照和相册
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 相册返回
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			// 获取返回的图片列表
			mSelectPath = data.getStringArrayListExtra("select_result");
			ImageLoader.getInstance().displayImage("file://" + mSelectPath.get(0), imgHead);
		}

	}

	@Override
	protected void initView() {
		btnReg.setOnClickListener(listener);
		btnReg2.setOnClickListener(listener);
		btnLogin.setOnClickListener(listener);
	}

	/**
	 * 注册前的检测
	 */
	private void postReg() {
		// Checks run in order: the name must be non-empty, an avatar must be chosen, and the
		// invite code must be empty or at least 6 characters. For example, "" and "abcdef" pass,
		// while "abc" is rejected.
		strName = regName.getText().toString();
		if (strName.length() == 0) {
			Toast.makeText(getApplication(), "请输入用户名", Toast.LENGTH_SHORT).show();
		} else if (mSelectPath.size() == 0) {
			Toast.makeText(getApplication(), "请选择头像", Toast.LENGTH_SHORT).show();
		} else if (regInvite.getText().toString().length() > 0 && regInvite.getText().toString().length() < 6) {
			Toast.makeText(getApplication(), "请填写正确的邀请码", Toast.LENGTH_SHORT).show();
		} else {
			new postRegAsyncTask().execute();
		}
	}

	/**
	 * 登录前的检测
	 */
	private void postLogin() {
		strPhone = loginPhone.getText().toString();
		strPwd = loginPassword.getText().toString();
		if (strPhone.length() == 0) {
			Toast.makeText(getApplication(), "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (strPwd.length() < 4) {
			Toast.makeText(getApplication(), "请输入密码（至少6位）", Toast.LENGTH_SHORT).show();
		} else {
			new postLoginAsyncTask().execute();
		}
	}

	/**
	 * 注册、登录、忘记弹出框
	 */
	public class PopReg extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopReg(View parent) {
			// mContext comes from BaseActivity and backs both the window and the inflated layout.
			super(mContext);
			View view = View.inflate(mContext, R.layout.pop_reg, null);
			lvWindows = (RelativeLayout) view.findViewById(R.id.lvWindows);
			lvWindows.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.drop));
			this.setWidth(LayoutParams.FILL_PARENT);
			this.setHeight(LayoutParams.FILL_PARENT);
			this.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			// Shown right away, so constructing a PopReg both builds and displays it.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			// These assignments fill the outer activity's fields, so the panel views stay null
			// until the popup is first built.
			lv1 = (LinearLayout) view.findViewById(R.id.lv1);// 获取验证码
			lv2 = (LinearLayout) view.findViewById(R.id.lv2);// 注册
			lv3 = (LinearLayout) view.findViewById(R.id.lv3);// 登录
			lv4 = (LinearLayout) view.findViewById(R.id.lv4);// 忘记
			// Only 0 and 1 are handled, since the popup is only built from btnReg or btnLogin.
			switch (type) {
			case 0:
				lv1.setVisibility(View.VISIBLE);
				lv2.setVisibility(View.GONE);
				lv3.setVisibility(View.GONE);
				lv4.setVisibility(View.GONE);
				break;
			case 1:
				lv1.setVisibility(View.GONE);
				lv2.setVisibility(View.GONE);
				lv3.setVisibility(View.VISIBLE);
				lv4.setVisibility(View.GONE);
				break;
			}
			regBtnCanncel = (ImageButton) view.findViewById(R.id.regBtnCanncel);// 取消
			regBtnGetCode = (Button) view.findViewById(R.id.regBtnGetCode);// 立即获取
			regBtnOk = (Button) view.findViewById(R.id.regBtnOk);// 确定调到lv2
			regPhone = (EditText) view.findViewById(R.id.regPhone);// 手机
			regPassword = (EditText) view.findViewById(R.id.regPassword);// 密码
			regCode = (EditText) view.findViewById(R.id.regCode);// 验证码
			regBtnOk2 = (Button) view.findViewById(R.id.regBtnOk2);// 确定传服务器
			regName = (EditText) view.findViewById(R.id.regName);// 姓名
			regInvite = (EditText) view.findViewById(R.id.regInvite);// 邀请码
			imgHead = (ImageView) view.findViewById(R.id.imgHead);// 头像
			loginPhone = (EditText) view.findViewById(R.id.loginPhone);// 登录手机号
			loginPassword = (EditText) view.findViewById(R.id.loginPassword);// 密码
			loginBtnForget = (Button) view.findViewById(R.id.loginBtnForget);// 忘记密码
			loginBtnOk = (Button) view.findViewById(R.id.loginBtnOk);// 登录
			forgetBtnGetCode = (Button) view.findViewById(R.id.forgetBtnGetCode);// 获取验证码
			forgetPhone = (EditText) view.findViewById(R.id.forgetPhone);// 手机号
			forgetPassword1 = (EditText) view.findViewById(R.id.forgetPassword1);// 新密码
			forgetCode = (EditText) view.findViewById(R.id.forgetCode);// 验证码
			forgetBtnOk2 = (Button) view.findViewById(R.id.forgetBtnOk2);// 确定提交
			// ----------监听
			regBtnCanncel.setOnClickListener(listener);// 1取消
			regBtnGetCode.setOnClickListener(listener);// 2立即获取
			regBtnOk.setOnClickListener(listener);// 3确定
			loginBtnForget.setOnClickListener(listener);// 4忘记密码
			loginBtnOk.setOnClickListener(listener);// 5登录
			regBtnOk2.setOnClickListener(listener);// 6注册确定
			imgHead.setOnClickListener(listener);// 7添加头像
			// Pressing an editor action on the name field submits registration; on the login
			// password it submits login.
			regName.setOnEditorActionListener(editListener);
			loginPassword.setOnEditorActionListener(editListener);
			forgetBtnGetCode.setOnClickListener(listener);// 8忘记验证码
			forgetBtnOk2.setOnClickListener(listener);// 9忘记密码确定
		}
	}

	/**
	 * 登录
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
			// The call runs off the UI thread; the result is always true and success is read from
			// model afterwards.
			model = HostService.SigninByPhoneNo(strPhone, strPwd);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the returned value is passed on as the user ident, which is later parsed
			// as an int. Otherwise the server error is shown, or a generic message if it is empty.
			if (model.Success()) {
				new getAuthorizeCodedAsyncTask(model.getRet()).execute();
			} else if (model.Error() != null && model.Error().length() > 0) {
				Toast.makeText(getApplication(), model.Error(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplication(), getResources().getString(R.string.contect_error), Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * 登录成功后获取密码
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
			// Sends the phone and the typed password to get an authorization code.
			Map<String, Object> map = new HashMap<>();
			map.put("authAccount", strPhone);
			map.put("authCoded", strPwd);
			map.put("authLocalized", false);
			common = HostService.CommonMethod(map, "customers_GetAuthorizeCoded", "authorizeCoded");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (common.Success()) {
				// strPwd is overwritten with the returned code, so the stored user holds that code
				// rather than the typed password.
				strPwd = common.getRet();
				// 查询本地参数
				// 保存用户数据至本地
				UserModel user = dao.UserFind(ident);
				// Inserts a new local record or updates the existing one; both branches set the
				// same id, phone, password and loginOut 1.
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
				// 全局使用
				app.USER = user;
				saveInfo();
				// A non-empty invite field triggers the push-code call, which finishes the
				// activity itself; otherwise the activity closes now.
				if (regInvite.getText().toString().length() > 0) {
					new postPushAsyncTask(ident).execute();
				} else {
					LoginIndex.this.finish();
				}

			} else {
				if (common.Error() != null && common.Error().length() > 0) {
					Toast.makeText(getApplication(), common.Error(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplication(), getResources().getString(R.string.contect_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private class postPushAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private CommonModel common;
		private String userID;
		private Map<String, Object> map = new HashMap<String, Object>();

		public postPushAsyncTask(String userID) {
			this.userID = userID;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The map is built in onPreExecute, which runs on the UI thread, so the invite
			// EditText is read there.
			map.put("nIdent", userID);
			map.put("strPushCode", regInvite.getText().toString().trim());
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			common = HostService.CommonMethod(map, "customers_SetUserPushcodeByIdent");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A failure only shows the server message; the activity closes either way.
			if (!common.Success()) {
				if (common.Error().length() > 0) {
					Toast.makeText(getApplication(), common.Error(), Toast.LENGTH_SHORT).show();
				}
			}
			LoginIndex.this.finish();
		}

	}

	/**
	 * 保存用户到本地
	 */
	private void saveInfo() {
		// Only the phone number is written, under key "phone" in the private "User" preferences;
		// commit writes synchronously.
		SharedPreferences mySharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("phone", strPhone);
		editor.commit();
	}

	/**
	 * 注册信息上传服务器
	 */
	public class postRegAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		CommonModel model;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		/**
		 * Its result defaults to "0", so user_face is "0" when no avatar is uploaded or the upload
		 * throws IOException.
		 */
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
			try {
				// 头像
				if (mSelectPath.size() > 0) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The bitmap for the first path is JPEG-compressed at quality 80,
					// Base64-encoded and uploaded; the upload's result becomes user_face.
					Bitmap bmp = revitionImageSize(mSelectPath.get(0));
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					String content = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
					Map<String, Object> mapHead = new HashMap<>();
					mapHead.put("fp_base64str", content);
					commonHead = HostService.CommonMethod(mapHead, "customers_UserFaceUploadAndResult", "user_face");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			JSONObject object = new JSONObject();
			try {
				object.put("user_name", strName);
				// Birthday is set to the current time in the format above, and gender is a fixed
				// value. City joins BaseApplication.loc's province and city names with a comma.
				object.put("user_brithday", df.format(new Date()));
				object.put("user_city", BaseApplication.loc.getProviceName() + "," + BaseApplication.loc.getCityName());
				object.put("user_gender", "男");
				object.put("user_face", commonHead.getRet());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, Object> map = new HashMap<>();
			map.put("strPhoneNo", strPhone);
			map.put("strSignupPwd", strPwd);
			// The profile object is wrapped in brackets so the server receives a one-element JSON
			// array string.
			map.put("strPostJsons", "[" + object.toString() + "]");
			model = HostService.CommonMethod(map, "customers_SignupByFinishMethod", "ident");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (model.Success()) {
				// On success the popup closes and login runs at once with the same strPhone and
				// strPwd.
				popReg.dismiss();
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
	 * 注册手机验证码
	 */
	private class postCheckAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Initialized when the task is constructed on the UI thread, so doInBackground only reads
		 * this string.
		 */
		String strCode = regCode.getText().toString();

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
			// The task result is the server's success flag itself, with no model kept.
			return HostService.CommonMethod(map, "customers_SignupByMatchPhoneCode").Success();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(getApplication(), "验证码错误", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// A matched code moves from the phone panel to the profile panel lv2.
				lv1.setVisibility(View.GONE);
				lv2.setVisibility(View.VISIBLE);
				lv2.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.drop));
			}
		}
	}

	/**
	 * 忘记密码手机验证码
	 */
	public class postCheckAsyncTask2 extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Read at construction time, as in postCheckAsyncTask.
		 */
		String strCode = forgetCode.getText().toString();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("strPhoneNo", strPhone);
			map.put("nPhoneCode", strCode);
			return HostService.CommonMethod(map, "customers_ResetByMatchPhoneCode").Success();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(getApplication(), "验证码错误", Toast.LENGTH_SHORT).show();
			} else {
				// A matched code chains straight into the password reset.
				new postResetAsyncTask().execute();
			}
		}
	}

	/**
	 * 重置密码
	 */
	public class postResetAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		CommonModel common;

		public postResetAsyncTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("strPhoneNo", strPhone);
			map.put("strSignupPwd", forgetPassword1.getText().toString());
			common = HostService.CommonMethod(map, "customers_ResetByFinishMethod");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (common.Success()) {
				// After a reset the login panel opens with the phone filled in and the password
				// field focused.
				loginPhone.setText(strPhone);
				loginPassword.requestFocus();
				lv4.setVisibility(View.GONE);
				lv3.setVisibility(View.VISIBLE);
				lv3.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.drop));
				Toast.makeText(getApplication(), "密码重置成功，请重新登录！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplication(), common.Error(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 发送短信
	 */
	public class postCodeAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		CommonModel model;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// type 0 uses the registration button and any other value the forget button; it is
			// disabled before the request so repeated taps cannot send more requests.
			Button btnGetCode = type == 0 ? regBtnGetCode : forgetBtnGetCode;
			btnGetCode.setEnabled(false);
			btnGetCode.setTextColor(Color.parseColor("#80ffffff"));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<>();
			map.put("strPhoneNo", strPhone);
			String method = "";
			// Only types 0 and 2 reach this task, since the get-code buttons sit in the register
			// and forgot panels.
			switch (type) {
			case 0:// 注册
				method = "customers_SignupBySentPhoneCode";
				break;
			case 2:// 忘记
				method = "customers_ResetBySentPhoneCode";
				break;
			}
			model = HostService.CommonMethod(map, method, "SignupVerCode");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (model.Success()) {
				Toast.makeText(getApplication(), "已经发送短信，请耐心等待！", Toast.LENGTH_SHORT).show();
				switch (type) {
				case 0:
					// 60000 ms with 1000 ms ticks gives about 60 label updates before the button
					// is re-enabled in onFinish.
					time = new TimeCount(60000, 1000);
					time.start();
					regCode.setFocusable(true);
					regCode.setFocusableInTouchMode(true);
					regCode.requestFocus();
					break;
				default:
					time2 = new TimeCount2(60000, 1000);
					time2.start();
					forgetCode.setFocusable(true);
					forgetCode.setFocusableInTouchMode(true);
					forgetCode.requestFocus();
					break;
				}
			} else {
				// On failure both code buttons are re-enabled whatever the current type.
				Toast.makeText(getApplication(), model.Error(), Toast.LENGTH_SHORT).show();
				regBtnGetCode.setTextColor(Color.parseColor("#ffffff"));
				regBtnGetCode.setEnabled(true);
				forgetBtnGetCode.setTextColor(Color.parseColor("#ffffff"));
				forgetBtnGetCode.setEnabled(true);
			}

		}
	}

	/**
	 * 倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			regBtnGetCode.setText("重新验证");
			regBtnGetCode.setEnabled(true);
			regBtnGetCode.setTextColor(Color.parseColor("#ffffff"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59400 ms left shows as 59s.
			regBtnGetCode.setText("重新获取" + millisUntilFinished / 1000 + "s");
		}
	}

	/**
	 * 倒计时2
	 */
	class TimeCount2 extends CountDownTimer {
		public TimeCount2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			forgetBtnGetCode.setText("重新验证");
			forgetBtnGetCode.setEnabled(true);
			forgetBtnGetCode.setTextColor(Color.parseColor("#ffffff"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Same countdown label as TimeCount, but on the forgot-password button.
			forgetBtnGetCode.setText("重新获取" + millisUntilFinished / 1000 + "s");
		}
	}
}
