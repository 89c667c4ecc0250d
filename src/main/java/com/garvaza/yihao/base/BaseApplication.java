/*
 * Application subclass that sets up the global ImageLoader at startup and holds app-wide state:
 * the user, location and area data (mostly in static fields), a registry of open activities, and
 * started async tasks. Activities register and unregister themselves, and exit() finishes every
 * registered one before ending the process. initLoc must run before DoingProvince or DoingCity are
 * read.
 */
package com.garvaza.yihao.base;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;

import com.garvaza.yihao.model.AddressModel;
import com.garvaza.yihao.model.LocationModel;
import com.garvaza.yihao.model.SortModel;
import com.garvaza.yihao.model.UserModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application {


    public UserModel USER;
    /**
     * 用于Activity的管理
     */
    private List<Activity> activityList = new LinkedList<Activity>();
    /**
     * Tasks are added already running. The list only keeps references to them.
     */
    protected List<AsyncTask<Void, Void, Boolean>> mAsyncTasks = new ArrayList<AsyncTask<Void, Void, Boolean>>();

    public static int oldPcnt = -1, oldTcnt = -1, servicePcnt = 0, serviceTcnt = 0;

    public static String DoingProvince, DoingCity;
    public static LocationModel loc;
    public static AddressModel address;
    public static List<SortModel> mSortList;
    public Map<String, String[]> mAreaDatasMap;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        //Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(configuration);
        // Set in onCreate, so getInstance returns this same object once the application has been
        // created.
        baseApplication = this;
    }

    private BaseApplication baseApplication;

    public BaseApplication getInstance() {
        return baseApplication;
    }

    public void initLoc(LocationModel l, Map<String, String[]> m, List<SortModel> sml) {
        loc = l;
        mAreaDatasMap = m;
        mSortList = sml;
        // l must be non-null. Province and city are copied at call time and do not follow later
        // changes to loc.
        DoingProvince = loc.getProviceName();
        DoingCity = loc.getCityName();

    }


    public void putAsyncTask(AsyncTask<Void, Void, Boolean> mAsyncTask) {

        // execute() starts the task and returns the same task, so the list stores tasks that are
        // already running.
        this.mAsyncTasks.add(mAsyncTask.execute());
    }


    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Terminates the process right after asking each registered activity to finish.
        System.exit(0);
    }
}
