/*
 * Full-screen image viewer that pages through photos in pinch-zoom views. The pager is created in
 * code rather than inflated. initView turns the "photos" extra into a list of image URIs, and
 * SamplePagerAdapter builds one PhotoView per page, loading each URI through the shared
 * ImageLoader. The "ID" extra picks the page shown first.
 */
package com.garvaza.yihao.activity.index;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.garvaza.yihao.base.BaseActivity;
import com.garvaza.yihao.tool.Constants;
import com.garvaza.yihao.widget.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivity extends BaseActivity {
    private ArrayList<String> arrayList;
    private Bundle bundle;
    private int pagerPosition;
    private ViewPager hackyPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hackyPager = new HackyViewPager(mContext);
        setContentView(hackyPager);
        findViewById();
        initView();
    }
    
 
    
    @Override
    protected void findViewById() {}//在initview中一起检索

    @Override
    protected void initView() {
        bundle = getIntent().getExtras();
        pagerPosition = bundle.getInt("ID");
        arrayList = new ArrayList<String>();
        try {
            // "photos" is normally a JSON array of objects whose photo_original_path field holds
            // each image URI.
            JSONArray array = new JSONArray(bundle.getString("photos"));
            for(int i = 0; i < array.length();i++)
            {
                String ImgUri = array.getJSONObject(i).getString("photo_original_path");
                arrayList.add(ImgUri);
            }
        } catch (JSONException e) {
            // If "photos" is not a JSON array, for example a single plain URL, the whole string
            // becomes an entry of its own.
            String ImgUri = bundle.getString("photos");
            arrayList.add(ImgUri);
            e.printStackTrace();
        }
        hackyPager.setAdapter(new SamplePagerAdapter());
        // This must follow setAdapter, because the pager can only select a page the adapter
        // reports.
        hackyPager.setCurrentItem(pagerPosition);    
        
       
    }
    
  
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copies the launch extras into the saved state; onRestoreInstanceState then makes that
        // saved bundle the activity's bundle.
        outState.putAll(bundle);
        super.onSaveInstanceState(outState);
    }



    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        this.bundle = savedInstanceState;
        super.onRestoreInstanceState(savedInstanceState);
    }



    class SamplePagerAdapter extends PagerAdapter {  
      
        @Override  
        public int getCount() {  
            return arrayList.size();  
        }  
      
        @Override  
        public boolean isViewFromObject(View view, Object object) {  
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;  
        }  
      
        @Override  
        public View instantiateItem(ViewGroup container, int position) {  
            // Each page gets a fresh PhotoView, which destroyItem removes again, so the container
            // only holds the pages the pager currently keeps.
            PhotoView photoView = new PhotoView(mContext);  
            ImageLoader.getInstance().displayImage(arrayList.get(position), photoView,  Constants.options2);
            container.addView(photoView);  
            return photoView;  
        }  
      
        @Override  
        public void destroyItem(ViewGroup container, int position, Object object) {  
            container.removeView((View) object);  
        }  
    }  

}
