/*
 * Queues an APK download with the system DownloadManager into the public Download directory and
 * saves the download id. DownLoadCompleteReceiver reads that id to recognise when this download
 * finishes.
 */
package com.garvaza.yihao.base;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

public class DownloadHelper {

    public static void downloadAPK(Activity activity, String downLoadUrl) {

        DownloadManager manager;
        manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downLoadUrl));
        request.setDestinationInExternalPublicDir("Download", "qihaodian.apk");
        request.setTitle("七号店");
        request.setDescription("");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Both mobile and Wi-Fi are allowed; the flags are combined with bitwise OR.
        request.setAllowedNetworkTypes(//允许使用的网络类型，可组合
                DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

        Toast.makeText(activity, "开始下载", Toast.LENGTH_SHORT).show();



        // enqueue returns the id that the completion broadcast carries.
        long myDwonloadID = manager.enqueue(request);


        SharedPreferences sPreferences = activity.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE);
        // commit writes synchronously and overwrites any earlier id, so only the most recent
        // download is recognised on completion.
        sPreferences.edit().putLong("refernece", myDwonloadID).commit();

    }
}
