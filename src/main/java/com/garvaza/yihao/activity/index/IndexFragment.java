/*
 * Builds the home screen: a banner gallery sized to the screen, eight category buttons, four
 * shortcut panels, a QR scan entry, a city picker and a store list filled by a background load.
 * onActivityCreated runs findView to look up the views, then init, which wires one shared click
 * listener, parses a cached list from the "User" preferences into the panel list and starts
 * loadAsyncTask. That task queries HostService off the main thread using the static province and
 * city in BaseApplication, then swaps in the new banner and store list on the main thread. Picking
 * a city in PopRight updates those statics, refreshes MainActivity.fragment3 if it exists, and
 * reloads.
 */
package com.garvaza.yihao.activity.index;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garvaza.yihao.R;
import com.garvaza.yihao.activity.login.JXSLoginIn;
import com.garvaza.yihao.adapter.JXSIndexListAdapter;
import com.garvaza.yihao.adapter.StoreListAdapter;
import com.garvaza.yihao.base.BaseApplication;
import com.garvaza.yihao.base.BaseFragment;
import com.garvaza.yihao.base.MainActivity;
import com.garvaza.yihao.model.SampleModel;
import com.garvaza.yihao.model.StoreListModel;
import com.garvaza.yihao.tool.HostService;
import com.garvaza.yihao.widget.MyListView;
import com.garvaza.yihao.widget.MyPagerGalleryView;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends BaseFragment {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * the value only has to be the same in both places.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA =99;
    private BaseApplication app;
    /**
     * Static, so the city label can be reached without a fragment reference; findView reassigns it
     * each time, so it points at the most recently inflated view.
     */
    public static RadioButton tvCity;
    private ImageButton btnBack;
    private Button btnSearch,btnClass1,btnClass2,btnClass3,btnClass4,btnClass5,btnClass6,btnClass7,btnClass8;
    private LinearLayout ovalLayout,lvJxs,lvAd1,lvAd2,lvAd3,lvAd4;
    private ListView mListViewJxs;
    private RelativeLayout lvAds;
    private MyPagerGalleryView gallery;
    private MyListView mListView;
    private StoreListAdapter mAdapter;
    private List<StoreListModel> mListAll;
    private List<SampleModel> mListAllJxs;
    private ImageView imgScan,imgJxs,imgJxsClose;
    /**
     * Page number for the store query; loadAsyncTask resets it to 1 on every run, so only the
     * first page is fetched here.
     */
    private int page;
    private List<String> urlImageList;
    /**
     * Assigned only in refresh; init reads preferences through its own local variable of the same
     * name, and the btnBack case reads this field.
     */
    private SharedPreferences mySharedPreferences; //保存临时参数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false so the view is not attached here; the fragment manager adds the returned
        // view to container itself.
        View view=inflater.inflate(R.layout.index,container,false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findView must run before init, because init calls methods on every view it looks up;
        // getView() is non-null here because onCreateView has already returned.
        findView();
        init();
    }

    private void findView() {
        // Kept so it can be handed to PopRight when the city picker is first opened.
        app=(BaseApplication) getActivity().getApplication();
        btnBack=(ImageButton) getView().findViewById(R.id.btnBack);
        mListViewJxs=(ListView) getView().findViewById(R.id.listview);
        lvJxs=(LinearLayout) getView().findViewById(R.id.lvJxs);
        tvCity=(RadioButton) getView().findViewById(R.id.tvCity);
        btnSearch=(Button) getView().findViewById(R.id.btnSearch);
        lvAds=(RelativeLayout) getView().findViewById(R.id.lvAds);
        gallery=(MyPagerGalleryView) getView().findViewById(R.id.adgallerys);
        ovalLayout=(LinearLayout) getView().findViewById(R.id.ovalLayout1);
        mListView=(MyListView) getView().findViewById(R.id.ListView);
        btnClass1=(Button) getView().findViewById(R.id.btnClass1);
        btnClass2=(Button) getView().findViewById(R.id.btnClass2);
        btnClass3=(Button) getView().findViewById(R.id.btnClass3);
        btnClass4=(Button) getView().findViewById(R.id.btnClass4);
        btnClass5=(Button) getView().findViewById(R.id.btnClass5);
        btnClass6=(Button) getView().findViewById(R.id.btnClass6);
        btnClass7=(Button) getView().findViewById(R.id.btnClass7);
        btnClass8=(Button) getView().findViewById(R.id.btnClass8);
        lvAd2=(LinearLayout) getView().findViewById(R.id.lvAd2);
        lvAd1=(LinearLayout) getView().findViewById(R.id.lvAd1);
        lvAd3=(LinearLayout) getView().findViewById(R.id.lvAd3);
        lvAd4=(LinearLayout) getView().findViewById(R.id.lvAd4);
        imgScan=(ImageView) getView().findViewById(R.id.imgScan);
        imgJxs=(ImageView) getView().findViewById(R.id.imgJxs);
        imgJxsClose=(ImageView) getView().findViewById(R.id.imgJxsClose);
    }

    private void init() {
        // The label starts with the located city name from BaseApplication.loc; the picker
        // callback overwrites it with the chosen city.
        tvCity.setText(BaseApplication.loc.getCityName());
        tvCity.setOnClickListener(listener);
        lvAd2.setOnClickListener(listener);
        lvAd1.setOnClickListener(listener);
        lvAd3.setOnClickListener(listener);
        lvAd4.setOnClickListener(listener);
        imgScan.setOnClickListener(listener);
        btnSearch.setOnClickListener(listener);
        btnClass1.setOnClickListener(listener);
        btnClass2.setOnClickListener(listener);
        btnClass3.setOnClickListener(listener);
        btnClass4.setOnClickListener(listener);
        btnClass5.setOnClickListener(listener);
        btnClass6.setOnClickListener(listener);
        btnClass7.setOnClickListener(listener);
        btnClass8.setOnClickListener(listener);
        btnBack.setOnClickListener(listener);
        imgJxsClose.setOnClickListener(listener);
        tvCity.setText(BaseApplication.loc.getCityName());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.width = dm.widthPixels;
        // Banner height is four ninths of the screen width, e.g. a 1080 px wide screen gives a
        // 1080 x 480 banner.
        param.height = dm.widthPixels * 4 / 9;
        lvAds.setLayoutParams(param);
        SharedPreferences mySharedPreferences= getActivity().getSharedPreferences("User",
                Activity.MODE_PRIVATE);
        mListAllJxs=new ArrayList<SampleModel>();
        try {
            // The cached "jxs" string must be an array whose first object holds totalCount and a
            // data array; if nothing is saved, the empty default makes the JSONArray constructor
            // throw, the catch logs it, the panel gets no adapter and the load at the end of init
            // still runs.
            JSONArray temJsonAry=new JSONArray(mySharedPreferences.getString("jxs", ""));
            // The loop runs to totalCount rather than data.length(); if totalCount is larger,
            // getJSONObject throws and no adapter is set, because setAdapter only runs after the
            // loop.
            for (int i=0;i<temJsonAry.getJSONObject(0).getInt("totalCount");i++){
                JSONObject temJson=temJsonAry.getJSONObject(0).getJSONArray("data").getJSONObject(i);
                SampleModel model=new SampleModel();
                model.setID(temJson.getInt("ident"));
                model.setParm1(temJson.getString("store_face"));
                model.setParm2(temJson.getString("store_merchant"));
                // The five address parts are joined with no separator, so "A","B","C","D","E"
                // becomes "ABCDE".
                model.setParm3(temJson.getString("store_loc1")+temJson.getString("store_loc2")+
                        temJson.getString("store_loc3")+temJson.getString("store_loc4")+temJson.getString("store_locate"));
                model.setParm4(temJson.getString("store_classes_details"));
                model.setParmInt1(temJson.getInt("store_classes_count"));
                mListAllJxs.add(model);
            }
            JXSIndexListAdapter adapter=new JXSIndexListAdapter(getActivity(),mListAllJxs);
            mListViewJxs.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Starts the store and banner load; this happens even when parsing the cached list failed.
        new loadAsyncTask().execute();
    }

    /**
     * Shows the panel and repeats init's parsing of the cached "jxs" list into a fresh adapter;
     * unlike init it does not reload the stores or the banner.
     */
    public void refresh(){
        lvJxs.setVisibility(View.VISIBLE);
        // The shared listener has no case for this id, so a tap on the panel is consumed and does
        // nothing.
        lvJxs.setOnClickListener(listener);
        mySharedPreferences= getActivity().getSharedPreferences("User",
                Activity.MODE_PRIVATE);
        mListAllJxs=new ArrayList<SampleModel>();
        try {
            JSONArray temJsonAry=new JSONArray(mySharedPreferences.getString("jxs", ""));
            for (int i=0;i<temJsonAry.getJSONObject(0).getInt("totalCount");i++){
                JSONObject temJson=temJsonAry.getJSONObject(0).getJSONArray("data").getJSONObject(i);
                SampleModel model=new SampleModel();
                model.setID(temJson.getInt("ident"));
                model.setParm1(temJson.getString("store_face"));
                model.setParm2(temJson.getString("store_merchant"));
                model.setParm3(temJson.getString("store_loc1")+temJson.getString("store_loc2")+
                        temJson.getString("store_loc3")+temJson.getString("store_loc4")+temJson.getString("store_locate"));
                model.setParm4(temJson.getString("store_classes_details"));
                model.setParmInt1(temJson.getInt("store_classes_count"));
                mListAllJxs.add(model);
            }
            JXSIndexListAdapter adapter=new JXSIndexListAdapter(getActivity(),mListAllJxs);
            mListViewJxs.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty search term, passed to GetStoreListByFactor on every load.
     */
    private String strStoreSearch = "";
    /**
     * Passed to GetStoreListByPhotoBar when fetching banner entries.
     */
    private String strStoreKindList = "4";
    /**
     * Created on the first city tap and reused after that.
     */
    private PopRight popRight;
    /**
     * One listener serves every clickable view and branches on the view id; the Intent and Bundle
     * are built on every click even though only some cases use them.
     */
    private View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent it=new Intent();
            Bundle bundle=new Bundle();
            switch (view.getId()){
                case R.id.tvCity:
                    // Later taps replay the slide-in animation and show the same instance anchored
                    // at the right edge.
                    if (popRight == null) {
                        // 如果还未弹出，弹出
                        popRight = new PopRight(getActivity(), tvCity, onPopCityListener,app);
                    } else {
                        // 再次显示菜单项
                        popRight.getLinearLayout().startAnimation(
                                AnimationUtils.loadAnimation(getActivity(),
                                        R.anim.chat_slide_in_from_left));
                        popRight.showAtLocation(tvCity, Gravity.RIGHT, 0, 0);
                    }
                    break;
                case R.id.imgScan:
                    // Only CAMERA is checked, but CAMERA and READ_CONTACTS are both requested;
                    // when permission is missing, the scan starts from onRequestPermissionsResult
                    // once CAMERA is granted.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS},MY_PERMISSIONS_REQUEST_CAMERA);
                    }else {
                        scan();
                    }
                    break;
                case R.id.btnClass1:
                    it.setClass(getActivity(),GoodsListActivity.class);
                    // Each category button differs only in the category id (249, then 254 to 260)
                    // and the title put into the bundle by class_into.
                    class_into(bundle, 249,"管材管件");
                    it.putExtras(bundle);
                    startActivity(it);
                    break;
                case R.id.btnClass2:
                    it.setClass(getActivity(),GoodsListActivity.class);
                    class_into(bundle,254,"厨房卫浴");
                    it.putExtras(bundle);
                    startActivity(it);
                    break;
                case R.id.btnClass3:
                    it.setClass(getActivity(),GoodsListActivity.class);
                    class_into(bundle,255,"灯具开关");
                    it.putExtras(bundle);
                    startActivity(it);
                    break;
                case R.id.btnClass4:
                    it.setClass(getActivity(),GoodsListActivity.class);
                    class_into(bundle,256,"板材五金");
                    it.putExtras(bundle);
                    startActivity(it);
                    break;
                case R.id.btnClass5:
                    it.setClass(getActivity(),GoodsListActivity.class);
                    class_into(bundle,257,"油漆涂料");
                    it.putExtras(bundle);
                    startActivity(it);
                    break;
                case R.id.btnClass6:
                    it.setClass(getActivity(),GoodsListActivity.class);
                    class_into(bundle,258,"电线电缆");
                    it.putExtras(bundle);
                    startActivity(it);
                    break;
                case R.id.btnClass7:
                    it.setClass(getActivity(),GoodsListActivity.class);
                    class_into(bundle,259,"瓷砖石材");
                    it.putExtras(bundle);
                    startActivity(it);
                    break;
                case R.id.btnClass8:
                    it.setClass(getActivity(),GoodsListActivity.class);
                    class_into(bundle,260,"其他");
                    it.putExtras(bundle);
                    startActivity(it);
                    break;
                case R.id.btnSearch:
                    it.setClass(getActivity(),StoreSearchListActivity.class);
                    startActivity(it);
                    break;
                case R.id.lvAd1:
                    it.setClass(getActivity(),JXSLoginIn.class);
                    startActivity(it);
                    break;
                case R.id.lvAd2:
                    it.setClass(getActivity(),ShowList.class);
                    startActivity(it);
                    break;
                case R.id.lvAd3:
                    it.setClass(getActivity(),IndexPage1.class);
                    startActivity(it);
                    break;
                case R.id.lvAd4:
                    it.setClass(getActivity(),IndexPage2.class);
                    startActivity(it);
                    break;
                case R.id.btnBack:
                    // Clears the jxs_login flag and hides the panel; commit writes synchronously
                    // before the panel is hidden.
                    SharedPreferences.Editor editor=mySharedPreferences.edit();
                    editor.putBoolean("jxs_login",false);
                    editor.commit();
                    lvJxs.setVisibility(View.GONE);
                    break;
                case R.id.imgJxsClose:
                    // Hides the image and its own close button together; nothing in this class
                    // shows them again.
                    imgJxs.setVisibility(View.GONE);
                    imgJxsClose.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Receives the province and city chosen in PopRight.
     */
    private PopRight.OnPopCityListener onPopCityListener = new PopRight.OnPopCityListener() {

        @Override
        public void OnPopCityClickListener(String strProvince, String strCity) {
            tvCity.setText(strCity);
            // loadAsyncTask reads these statics for its queries, so they must be set before the
            // execute call below.
            BaseApplication.DoingProvince = strProvince;
            BaseApplication.DoingCity = strCity;
            // 刷新命令
            if(MainActivity.fragment3 != null){
                MainActivity.fragment3.refresh();
            }
            new loadAsyncTask().execute();
        }
    };

    /**
     * Fills the extras for a category listing in GoodsListActivity: store 0, kind 4, classes 0,
     * position 0 and all three flags false, plus the given category id and title. The banner click
     * builds a similar bundle with a real store id and isStore true.
     */
    private void class_into(Bundle bundle,int ident_category,String title) {
        bundle.putInt("ident_store", 0);
        bundle.putInt("ident_kind", 4);
        bundle.putInt("ident_category", ident_category);
        bundle.putInt("ident_classes", 0);
        bundle.putInt("ori_pos", 0);
        bundle.putBoolean("discount", false);
        bundle.putBoolean("jxs", false);
        bundle.putBoolean("isStore", false);
        bundle.putString("title", title);
    }

    @Override
    public void  onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Walks the parallel permissions and grantResults arrays; only the CAMERA entry acts, so
        // the READ_CONTACTS result is ignored. The CAMERA block has no break and falls into
        // default, which only breaks.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA){
            for (int i = 0; i < permissions.length; i++) {
                switch(permissions[i]){
                    case Manifest.permission.CAMERA: {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            scan();
                        } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // The denied branch and the fallback branch show the same toast.
                            Toast.makeText(getActivity(), "应用没有拍照权限，请授权！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "应用没有拍照权限，请授权！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    default:
                        break;
                }
            }
        }
    }

    private void scan(){
        Intent it=new Intent(getActivity(), CaptureActivity.class);
        // Opens the ZXing capture screen for a result, using request code 0.
        startActivityForResult(it, 0);
    }

    /**
     * Each execute() uses a new task instance. The task replaces mListAll, ads and urlImageList
     * completely on every run, on the main thread in onPostExecute.
     */
    private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Kept on the task so the gallery click listener made in onPostExecute indexes the same
         * list that produced the image URLs.
         */
        List<SampleModel> ads=new ArrayList<SampleModel>();
        private List<StoreListModel> list;
        private List<String> urls;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            page = 1;
            // page is reset to 1. This runs off the UI thread; onPostExecute keeps the previous
            // list in oldList and shows the new one.
            list = new  ArrayList<StoreListModel>();
            // Replaces the empty list created on the line above; the fixed arguments are the
            // search area "全城", kind 4, "0", the empty search term, 0 and page 1.
            list = HostService.GetStoreListByFactor(BaseApplication.loc,BaseApplication.DoingProvince,
                    BaseApplication.DoingCity,"全城",4,
                    "0",strStoreSearch,0,page);
            ads=new ArrayList<SampleModel>();
            ads=HostService.GetStoreListByPhotoBar(BaseApplication.DoingProvince,BaseApplication.DoingCity,strStoreKindList);
            urls=new ArrayList<String>();
            // URLs are taken from parm1 in list order, so gallery image i corresponds to ads entry
            // i.
            for (int i=0;i<ads.size();i++){
                urls.add(ads.get(i).getParm1());
            }
            // Always returns true; onPostExecute does not read the result.
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // 加载完成前已离开首页
            if (getActivity() == null) return;
            // The previous list moves to oldList before mListAll is replaced.
            oldList = mListAll;
            mListAll = list;
            urlImageList = urls;
            // With no banner entries, gallery.start and the click listener are skipped, so the
            // gallery keeps whatever an earlier run set up.
            if(urlImageList.size() > 0){
                gallery.start(getActivity(), urlImageList, null,6000,ovalLayout,
                        R.drawable.dot_focused, R.drawable.dot_normal,null,null);
                gallery.setMyOnItemClickListener(new MyPagerGalleryView.MyOnItemClickListener() {
                    @Override
                    public void onItemClick(final int curIndex) {
                        // curIndex comes from the gallery built from this task's urls, so it stays
                        // within ads.
                        if (ads.size()>0){
                            SampleModel ad=ads.get(curIndex);
                            Bundle bundle=new Bundle();
                            bundle.putInt("ident_store", ad.getID());
                            bundle.putInt("ident_kind",ad.getParmInt1());
                            // parm2 is parsed as the category id; a non-numeric value throws
                            // NumberFormatException when the banner is tapped.
                            bundle.putInt("ident_category",Integer.parseInt(ad.getParm2()));
                            bundle.putInt("ident_classes",0);
                            bundle.putBoolean("discount", false);
                            bundle.putBoolean("jxs", false);
                            bundle.putBoolean("isStore", true);
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), GoodsListActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        }
                    }
                });
            }
            // An empty result empties the list. The toast appears only when loc reports a located
            // position.
            mAdapter=new StoreListAdapter(getActivity(),mListAll,false,true,true);
            mListView.setAdapter(mAdapter);
            if(mListAll.size() == 0){
                // 某城市没有入驻商家
                if(BaseApplication.loc.getIsLoc())
                    Toast.makeText(getActivity(), "该城市没有商家入驻", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Starts empty and receives the previous store list each time loadAsyncTask finishes.
     */
    List<StoreListModel> oldList=new ArrayList<StoreListModel>();
}
