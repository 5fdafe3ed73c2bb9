package com.lorlenix.wygamesdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.common.GameTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * An .apk link on a popup page: the download service fetches it with DownloadManager and, once
 * it is there, opens the installer on it.
 */
public class DownloadServiceTest extends GameTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private DownloadManager downloads;
    private DownloadManager.Request request;
    private ServiceController<DownloadService> service;

    /** A popup page's link to an .apk, and the download that the service enqueues for it. */
    private void clickApkLink() throws Exception {
        // as on a device, the public directories lie in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        init();
        CommonSdk.showPopupView(300, 300, server.baseUrl() + "notice", false, false, false, "", false);
        idle(500);
        WebView popup = (WebView) shown("wy_mqtt_web_wv");
        // The link carries the open_other_url prefix. That prefix makes the popup's client hand
        // the .apk to the download service.
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup,
                string("open_other_url") + server.baseUrl() + "files/game-1.2.apk");

        // Robolectric only records the started service. The test builds and starts it itself from
        // that intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // Start id 1. stopSelf() later refers to the started command.
        service = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // the service tells the player once the download is enqueued
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return string("wy_download_start").equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Exactly one request is enqueued for the link.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // the first download of this device
        request = shadowOf(downloads).getRequest(0);
        assertEquals(server.baseUrl() + "files/game-1.2.apk", shadowOf(request).getUri().toString());
    }

    @Test
    public void apkLinkIsDownloadedAndOpenedInTheInstaller() throws Exception {
        clickApkLink();
        // DownloadManager writes the file where it was asked to, then announces it
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Id 0L names the request read as index 0 above.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle(300);

        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content://" + app.getPackageName() + ".fileprovider/download/game-1.2.apk",
                installer.getData().toString());
        // The installer must be allowed to read the content uri.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A new task is needed because the activity is started from outside an activity.
        assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The service stops itself once the installer is opened.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void failedDownloadOpensNothing() throws Exception {
        clickApkLink();
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle(300);

        assertNull(shadowOf(app).getNextStartedActivity());
        // After a failed download, the service starts nothing and keeps running.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }
}
