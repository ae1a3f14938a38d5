package com.cyladex.bkkbn.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.activity.LoginActivity;
import com.cyladex.bkkbn.model.ModelTask;

/**
 * Builds the reminder notification for a task that is still unfinished.
 */
public class NotificationUtils2 {
    public static final String TAG = "NotificationUtils";


    /**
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
