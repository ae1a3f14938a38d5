/*
 * Turns a reminder alarm broadcast into a reminder notification: onReceive parses the task from
 * the "model_task" extra with Gson, keeps it in a field, and createNotification hands it to
 * NotificationUtils.notificateReminder.
 */
package com.cyladex.bkkbn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.cyladex.bkkbn.model.ModelTask;
import com.cyladex.bkkbn.utils.NotificationUtils;
import com.cyladex.irfan.util.AppUtility;

public class AlarmReceiver2 extends BroadcastReceiver {

    private final String TAG ="AlarmReceiver2";
    private Context mContext;
    private ModelTask mModelTask;

    public AlarmReceiver2(){

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        AppUtility.logD(TAG,"Alarm Listen");
        Bundle dataBundle = intent.getExtras();

        String serializedObject = dataBundle.getString("model_task");
        Gson gson = new Gson();
        mModelTask = gson.fromJson(serializedObject, ModelTask.class);

        // Gson returns null for a missing extra; that case and a task without a name both end here
        // with no notification, since the reminder text is built from the name.
        if ( mModelTask == null )
            return;

        if ( mModelTask.getName() == null )
            return;

        createNotification();
    }

    private void createNotification() {
        // build notification
        NotificationUtils.notificateReminder(mContext, mModelTask);
    }

}
