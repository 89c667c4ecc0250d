/*
 * Handles a download-complete broadcast. When the finished download's id matches the id
 * DownloadHelper saved under "refernece", it opens the package installer on versions before
 * Android N, and on N and later it only shows a toast.
 */
package com.garvaza.yihao.base;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

public class DownLoadCompleteReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        //这里可以取得下载的id，这样就可以知道哪个文件下载完成了。适用与多个下载任务的监听
        long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // The broadcast defaults to -1 and the stored value defaults to 0, so a missing extra
        // never matches a missing preference.
        long refernece = context.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE).getLong("refernece", 0);
        if(refernece==myDwonloadID){
            if (Build.VERSION.SDK_INT< Build.VERSION_CODES.N){
                DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Intent install = new Intent(Intent.ACTION_VIEW);
                Uri downloadFileUri = dManager.getUriForDownloadedFile(myDwonloadID);
                install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                // NEW_TASK is required because the activity is started from a receiver context,
                // not from an activity.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            }else{
                Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
