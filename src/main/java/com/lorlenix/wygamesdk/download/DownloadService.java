/*
 * Downloads a file from a URL passed in the start intent through the system DownloadManager and,
 * when that download succeeds, opens the saved file with the package installer and stops the
 * service. onStartCommand reads the URL on a worker thread and calls startDownload, which stores
 * downloadManager and downloadId. The receiver registered in onCreate later uses both fields in
 * onDownloadComplete to look up the result. The file name is taken from the URL text after its
 * last slash in both places, so the queued destination and the path opened later match, and
 * onDestroy unregisters the receiver.
 */
package com.lorlenix.wygamesdk.download;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;

import java.io.File;

public class DownloadService extends Service {

    /**
     * Set on the worker thread and read again in onDownloadComplete, which rebuilds the saved
     * file's path from it.
     */
    private String downloadUrl;
    private DownloadManager downloadManager;
    /**
     * Id returned by enqueue; the completion query filters on it so only this service's download
     * is examined.
     */
    private long downloadId;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before any download starts so the completion broadcast cannot be missed;
        // paired with unregisterReceiver in onDestroy.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The extra's key is itself read from a string resource, so the caller must put
                // the URL under that same resource value.
                downloadUrl = intent.getStringExtra(ResUtils.getString(ResUtils.getResId("key_download_url", "string")));
                Logger.logLong("下载地址："+downloadUrl);
                startDownload();
            }
        }).start();

        // 下载状态只在内存中，进程被杀后不以空 intent 重启
        return START_NOT_STICKY;
    }

    //开始下载
    private void startDownload() {
        //创建下载任务
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setAllowedOverRoaming(false);
        //文件类型配置
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The extension is taken from the URL, so ".apk" gives the package-archive MIME type; an
        // unknown extension yields null.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
        request.setMimeType(mimeString);
        //在通知栏中显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        //sdcard的目录下的download文件夹
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadUrl.substring(downloadUrl.lastIndexOf("/")));

        //开始下载
        downloadManager = (DownloadManager) ResUtils.getContext().getSystemService(DOWNLOAD_SERVICE);
        // enqueue returns at once; completion arrives later as the ACTION_DOWNLOAD_COMPLETE
        // broadcast.
        downloadId = downloadManager.enqueue(request);
        ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_download_start", "string")));
    }

    private void openApk(File apk) {
        if (!apk.exists()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(ResUtils.getContext(), ResUtils.getContext().getPackageName()+".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The service has no activity task of its own, so starting the installer needs
            // NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else{
            uri = Uri.fromFile(apk);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        ResUtils.getContext().startActivity(intent);
    }

    private void onDownloadComplete() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        // Only a successful status acts; for any other status the service keeps running and waits
        // for a later broadcast.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:

                    // Uses the same directory and the same last-slash substring as the destination
                    // set in startDownload.
                    String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                    //下载完成安装🍐
                    openApk(new File(filePath));

                    //停止服务并关闭广播
                    DownloadService.this.stopSelf();
                    break;
            }
        }
        // Closed on every path, including when the cursor has no row.
        c.close();
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires for every completed download on the device; the id filter in
            // onDownloadComplete narrows it to this one.
            onDownloadComplete();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }
}
