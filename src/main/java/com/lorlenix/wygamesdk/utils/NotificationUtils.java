package com.lorlenix.wygamesdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.lorlenix.wygamesdk.view.CommonDialog;

/**
 * System notifications for pushed messages.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "wy_sdk_push";

    private final Context context;
    private final NotificationManager manager;

    public NotificationUtils(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Posts one notification; tapping it brings the game to the front.
     */
    public void showNotification(String title, String message, Bitmap icon) {
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, flags));
        }
        manager.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());
    }

    /**
     * When the user has turned the game's notifications off, asks whether to open the settings
     * page where they can be turned back on.
     */
    public static void checkNotificationPermission(final Activity activity) {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            return;
        }
        new CommonDialog(activity, true, ResUtils.getResId("my_dialog", "style"),
                ResUtils.getString(ResUtils.getResId("wy_is_open_notify", "string")),
                new CommonDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            Intent intent;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                            } else {
                                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + activity.getPackageName()));
                            }
                            activity.startActivity(intent);
                        }
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(ResUtils.getString(ResUtils.getResId("wy_game_confirm", "string")))
                .setNegativeButton(ResUtils.getString(ResUtils.getResId("wy_game_cancel", "string")))
                .setTitle(ResUtils.getString(ResUtils.getResId("wy_warm_prompt", "string")))
                .show();
    }
}
