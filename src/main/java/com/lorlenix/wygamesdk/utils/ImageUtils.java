/*
 * Fetches remote images as Bitmaps, either directly over HttpURLConnection or HttpsURLConnection
 * or through Glide, and writes a Bitmap to external storage as a PNG. downloadBitmap and
 * loadBitmapSync block the calling thread, while loadImage and loadImageResized queue asynchronous
 * Glide loads into an ImageView. The Glide calls and the media-scan broadcast use the context from
 * ResUtils, so that context must exist before these methods run. The static trustManager is handed
 * to TlsSocketFactory only on KitKat and older, and it forwards the client and server certificate
 * checks to the platform default X509TrustManager.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 图片下载工具
 */

public class ImageUtils {

    // 证书校验交给系统默认的TrustManager
    static final X509TrustManager trustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] x509Certificates, String s)
                throws CertificateException {
            // A fresh TrustManagerFactory is built on every call, so each check repeats the lookup
            // in systemTrustManager along with its CertificateException paths.
            systemTrustManager().checkClientTrusted(x509Certificates, s);
        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] x509Certificates, String s)
                throws CertificateException {
            systemTrustManager().checkServerTrusted(x509Certificates, s);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Reports no accepted issuers, whereas the two checks above defer to the platform
            // manager.
            return new X509Certificate[0];
        }
    };

    /**
     * Initialising the factory with a null KeyStore selects the platform's default certificate
     * store. The first X509TrustManager the factory offers is returned, and lookup errors are
     * rethrown as CertificateException so the check methods can pass them on.
     */
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // Reached only when the factory yields no X509TrustManager at all.
        throw new CertificateException("No X509TrustManager available");
    }


    /**
     * Blocking download. Android rejects network calls on the main thread, so call this from a
     * worker thread. Null comes back when the URL is malformed, the connection fails, or
     * BitmapFactory cannot decode the stream.
     */
    public static Bitmap downloadBitmap(String uri) {

        Bitmap bitmap = null;
        try {
            URL url = new URL(uri);
            if (uri.startsWith("https://")) {

                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                // Only the connect timeout is set, at six seconds; reading uses the connection's
                // default timeout.
                conn.setConnectTimeout(6 * 1000);
                // On API 19 and below, the connection gets TlsSocketFactory built with the
                // delegating trustManager. Newer versions keep the connection's default socket
                // factory.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    conn.setSSLSocketFactory(new TlsSocketFactory(trustManager));
                }
                conn.setDoInput(true);
                conn.setUseCaches(false);
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();

            } else {

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(6 * 1000);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Asynchronous: Glide fetches and decodes off the calling thread and sets the image when
     * ready. RESOURCE disk caching stores the decoded image rather than the original download.
     */
    public static void loadImage(String url, ImageView imageview) {

        RequestOptions options = new RequestOptions();
        options.skipMemoryCache(false);
        options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Context context = ResUtils.getContext();
        Glide.with(context).load(url).apply(options).into(imageview);
    }

    /*
     * 保存截图到外部存储，并通知系统扫描
     */
    public static boolean saveScreenshot(Bitmap bitmap) {
        // Turns true only when Bitmap.compress reports success; an IOException leaves it false.
        // bitmap must not be null.
        boolean result = false;
        String file_name = ResUtils.getString(ResUtils.getResId("file_name", "string"));
        // The folder name comes from the file_name string resource and sits directly under the
        // external storage root.
        String savePath = Environment.getExternalStorageDirectory() + File.separator + file_name;
        File filePic;
        File dir = new File(savePath);
        // mkdir creates only this one level. If it fails, the FileOutputStream below throws
        // FileNotFoundException, and the method returns false.
        if (!dir.exists()) {
            dir.mkdir();
        }

        String image_name = ResUtils.getString(ResUtils.getResId("user_info_screenshot_name", "string"));

        // The file name is a fixed string resource, so each save overwrites the previous
        // screenshot.
        filePic = new File(dir, image_name);

        try {
            FileOutputStream fos = new FileOutputStream(filePic);
            // PNG is lossless, so the quality value 100 does not change the output.
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            //告诉系统文件夹有改动
            Uri uri = Uri.fromFile(filePic);
            Context context = ResUtils.getContext();
            // The scan request is broadcast whenever no IOException occurred, even if compress
            // returned false.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            if (compressed) {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Integer.MIN_VALUE is Glide's original-size marker, so the bitmap keeps its source
     * dimensions. get() blocks until the load finishes, so call this off the main thread.
     * Interruption or a failed load gives null.
     */
    public static Bitmap loadBitmapSync(String url) {
        Context context = ResUtils.getContext();
        Bitmap bitmap = null;
        try {
            bitmap = Glide.with(context).asBitmap().load(url).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Each call makes two loads. The first decodes the bitmap only to learn its pixel size and set
     * the view's layout width and height to it. The second, issued from the callback, displays the
     * image. A view without layout params keeps its size but still gets the image.
     */
    public static void loadImageResized(final String url, final ImageView view) {
        RequestOptions options = new RequestOptions();
        options.skipMemoryCache(false);
        options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Context context = ResUtils.getContext();
        Glide.with(context).asBitmap().load(url).apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int w = resource.getWidth();
                        int h = resource.getHeight();
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        if (params != null) {
                            params.width = w;
                            params.height = h;
                            view.setLayoutParams(params);
                        }
                        // This request carries none of the options set above, so it uses Glide's
                        // default caching.
                        Glide.with(ResUtils.getContext()).asBitmap().load(url).into(view);
                    }
                });
    }
}
