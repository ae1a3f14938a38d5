package com.cyladex.bkkbn.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.activity.LoginActivity;
import com.cyladex.bkkbn.model.ModelTask;

/**
 * Builds and posts the app's notifications: start, finish and reminder.
 */
public class NotificationUtils {
    public static final String TAG = "NotificationUtils";

    /**
     * The caller picks the id. Posting again with the same id replaces the earlier notification.
     */
    public static void notificatePush(Context context, int id, String title, String message, Uri sound){
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.logo_app)
                        .setVibrate(new long[] { 0, 1000, 1000, 1000, 1000 })
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.mipmap.ic_launcher))
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setContentText(message)
                        .setSound(sound);

        // Gets an instance of the NotificationManager service
        NotificationManager notifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        notifyMgr.notify(id, mBuilder.build());
    }


    /**
     * The task id is both the notification id and the PendingIntent request code. Each task gets
     * its own notification and tap target, and a later alarm for the same task replaces it.
     */
    public static void notificatePushMulai(Context mContext, ModelTask mModelTask){

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                                mContext) .setSmallIcon(R.drawable.logo_app)
                        .setVibrate(new long[] { 0, 1000, 1000, 1000, 1000 })
                        .setContentTitle(mContext.getResources().getString(R.string.notification_mulai_title))
                        .setAutoCancel(true)
                        .setContentText(mModelTask.getName());

        // FLAG_UPDATE_CURRENT swaps this task's extras into an existing PendingIntent that has the
        // same request code.
        Intent intent = new Intent(mContext, LoginActivity.class);
        // This putExtra overload needs ModelTask to be Serializable or Parcelable.
        intent.putExtra("model_task", mModelTask);
        // If LoginActivity is already on top, it receives this intent through onNewIntent instead
        // of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // PendingIntent untuk membuka aplikasi dengan data kegiatan
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, mModelTask.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        // Re-posting under the same id updates the notification without sounding or vibrating
        // again.
        mBuilder.setOnlyAlertOnce(true);

        // Gets an instance of the NotificationManager service
        NotificationManager notifyMgr =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        notifyMgr.notify(mModelTask.getId(), mBuilder.build());

    }

    /**
     * Uses the same task id as the start notification, so the finish notification replaces the
     * start one for that task, and alerts.
     */
    public static void notificatePushSelesai(Context mContext, ModelTask mModelTask){

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                mContext) .setSmallIcon(R.drawable.logo_app)
                .setVibrate(new long[] { 0, 1000, 1000, 1000, 1000 })
                .setContentTitle(mContext.getResources().getString(R.string.notification_selesai_title))
                .setAutoCancel(true)
                .setContentText(mModelTask.getName());

        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("model_task", mModelTask);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // PendingIntent untuk membuka aplikasi dengan data kegiatan
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, mModelTask.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        // It alerts even when it replaces the start notification of the same task.
        mBuilder.setOnlyAlertOnce(false);

        // Gets an instance of the NotificationManager service
        NotificationManager notifyMgr =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        notifyMgr.notify(mModelTask.getId(), mBuilder.build());

    }

    /**
     * Builds the reminder notification for a task that is still unfinished.
     * The task id is the notification id here too. A reminder and a start or finish notification
     * for the same task replace each other.
     */
    public static void notificateReminder(Context mContext, ModelTask mModelTask){

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                mContext) .setSmallIcon(R.drawable.logo_app)
                .setVibrate(new long[] { 0, 1000, 1000, 1000, 1000 })
                .setContentTitle(mContext.getResources().getString(R.string.notification_reminder))
                .setAutoCancel(true)
                .setContentText("Kegiatan "+mModelTask.getName()+" belum diselesaikan.");

        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("model_task", mModelTask);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // PendingIntent untuk membuka aplikasi dengan data kegiatan
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, mModelTask.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        // Each reminder alerts, also when it replaces a notification of the same task.
        mBuilder.setOnlyAlertOnce(false);

        // Gets an instance of the NotificationManager service
        NotificationManager notifyMgr =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        notifyMgr.notify(mModelTask.getId(), mBuilder.build());

    }
}
