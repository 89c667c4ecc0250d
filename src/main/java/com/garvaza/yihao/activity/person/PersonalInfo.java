/*
 * Lets the signed-in user change their profile picture or sign out, and shows the user name passed
 * in by the launching screen. The face button opens a one-image picker, and the chosen path comes
 * back in onActivityResult, which starts postImgAsyncTask. That task makes two server calls in
 * order: it uploads the image as Base64, then saves the user record with the value the upload
 * returned as the new face. The exit button asks for confirmation, then clears the stored user and
 * refreshes app.USER before closing.
 */
package com.garvaza.yihao.activity.person;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.byl.imageselector.MultiImageSelectorActivity;
import com.garvaza.yihao.R;
import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.dao.UserDao;
import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.CustomDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonalInfo extends BaseActivity{
	private ImageButton btnBack; 
	private Button btnUserFace,btnUserName,btnExit;
	
	/**
	 * Paths returned by the picker; only the first is uploaded, and the list is passed back in on
	 * the next pick.
	 */
	private ArrayList<String> mSelectPath;
	
	/**
	 * Request code that onActivityResult matches to recognise the picker's answer.
	 */
	private int REQUEST_IMAGE = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		 
		// Must run before initView, which uses the buttons found here.
		this.findViewById();
		this.initView();
	}
	@Override
	protected void findViewById() {
		btnBack=(ImageButton) this.findViewById(R.id.btnBack);
		btnUserFace=(Button) this.findViewById(R.id.btnUserFace);
		btnUserName=(Button) this.findViewById(R.id.btnUserName);
		btnExit=(Button) this.findViewById(R.id.btnExit); 
	}
	@Override
	protected void initView() {
		// Needs a UserName extra on the launching intent; the name shown here is later read back
		// and sent with the new face.
		btnUserName.setText(this.getIntent().getExtras().getString("UserName"));
		btnBack.setOnClickListener(listener);
		btnUserName.setOnClickListener(listener);
		btnUserFace.setOnClickListener(listener);
		btnExit.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				PersonalInfo.this.finish();
				break;
			case R.id.btnUserFace:{
				Intent intent = new Intent(PersonalInfo.this, MultiImageSelectorActivity.class);  
				// Asks the picker to offer the camera and to allow at most one image.
				intent.putExtra("show_camera", true);   
				intent.putExtra("max_select_count", 1); 
				intent.putExtra("select_count_mode", 1); 
				// On later picks the previous choice is shown as selected; on the first pick there
				// is none, so the extra is left out.
				if(mSelectPath != null && mSelectPath.size()>0){ 
					intent.putExtra("default_list", mSelectPath);  
		        } 
				startActivityForResult(intent, REQUEST_IMAGE);
				break;
			}

			case R.id.btnExit:{
				CustomDialog.Builder builder = new CustomDialog.Builder(PersonalInfo.this);
				builder.setTitle("退出登录");
				builder.setMessage("确定要退出登录吗？");

				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								UserDao dao = new UserDao(mContext);
								dao.UserClear();
								// Reloads the user from the just-cleared store so the shared
								// app.USER no longer holds the old user.
								app.USER=dao.UserFind();
								PersonalInfo.this.finish();
							}
						});

				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.create().show(); 
				break; 
			}
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	        // A cancelled pick matches the request code but not RESULT_OK, so no upload runs and
	        // mSelectPath keeps its old value.
	        if (requestCode == REQUEST_IMAGE) {
	            if (resultCode == RESULT_OK) {
	                mSelectPath = data.getStringArrayListExtra("select_result");
	                new postImgAsyncTask().execute();
	            } 
	        }
	}
	
    /**
     * Runs the upload and save off the main thread; onPostExecute reports the outcome through the
     * common field, not the Boolean.
     */
    public class  postImgAsyncTask extends AsyncTask<Void,Integer,Boolean>{
    	
		CommonModel common;
		CommonModel commonHead;
		
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}
   	
		@Override
		protected Boolean doInBackground(Void... params) { 			
			 if (mSelectPath.size() > 0){
					try { 
							ByteArrayOutputStream baos=new ByteArrayOutputStream();
							Bitmap bmp = revitionImageSize(mSelectPath.get(0)); 
							// Compresses to JPEG at quality 80 in memory; the bytes are then
							// Base64-encoded for the request map.
							bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
							 
							String content = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);  
							
							Map<String,Object> mapHead=new HashMap<String,Object>();
							mapHead.put("fp_base64str", content);
							// On success, getRet() of this result is what the second call stores
							// as user_face.
							commonHead=HostService.CommonMethod(mapHead, "customers_UserFaceUploadAndResult","user_face"); 	
							if(commonHead.Success())
							{
								 // escape the user name so it cannot break the JSON payload
								 String userName=btnUserName.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"");
								 Map<String,Object> map=new HashMap<String,Object>();
								 map.put("nIdent", app.USER.getID());
								 // Builds a one-element JSON array by hand, so the name must be
								 // escaped first.
								 map.put("strPostJsons", "[{\"user_name\":\""+userName+"\",\"user_face\": \""+commonHead.getRet()+"\" }]");
								 common=HostService.CommonMethod(map, "customers_SetUserInfoByIdent");
							}else{
								// A failed upload gets a local model carrying its own message, so
								// onPostExecute shows that text.
								common=new CommonModel();
								common.setError("上传头像失败");
							}  
					} catch (IOException e) {
						e.printStackTrace();
					}	 
	     
				}
			// Always true, even after an IOException; the real outcome is read from common.
			return true;  
		}
    	
    	@Override
    	protected void onPostExecute(Boolean result) {
    		 super.onPostExecute(result);
    		 // A null common, as after an IOException, or an empty error text falls through to the
    		 // generic R.string.error message.
    		 if(common!=null && common.Success()){
    			 Toast.makeText(getApplication(), "头像设置成功",  
                         Toast.LENGTH_SHORT).show(); 
    		 }else{
    			 if(common!=null && common.Error().length()>0){
    				 Toast.makeText(getApplication(), common.Error(),  
                             Toast.LENGTH_SHORT).show(); 
    			 }else{
    				 Toast.makeText(getApplication(), getResources().getString(R.string.error),  
                             Toast.LENGTH_SHORT).show(); 
    			 }
    		 }  
    		 
    	}
	}

}
