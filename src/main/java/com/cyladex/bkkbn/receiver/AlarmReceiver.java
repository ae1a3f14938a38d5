/*
 * Turns an alarm broadcast into a task notification. onReceive reads the task as Gson JSON from
 * the "model_task" extra and the alarm kind from the "alarm_type" extra, and keeps both in fields.
 * createNotification then uses them to pick the start or finish notification from
 * NotificationUtils.
 */
package com.cyladex.bkkbn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.cyladex.bkkbn.model.ModelTask;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.NotificationUtils;
import com.cyladex.irfan.util.AppUtility;

public class AlarmReceiver extends BroadcastReceiver {

    private final String TAG ="AlarmReceiver";
    /**
     * Extra key for the alarm kind; its value is compared with ConstantValue.ALARM_TYPE_MULAI and
     * ALARM_TYPE_SELESAI.
     */
    private static final String TYPE_ALARM = "alarm_type";
    private Context mContext;
    private ModelTask mModelTask;
    private String mType;

    public AlarmReceiver(){

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        AppUtility.logD(TAG,"Alarm Listen");
        Bundle dataBundle = intent.getExtras();
        dataBundle.size();

        String serializedObject = dataBundle.getString("model_task");
        Gson gson = new Gson();
        mModelTask = gson.fromJson(serializedObject, ModelTask.class);

        mType = intent.getStringExtra(TYPE_ALARM);
        createNotification();

    }

    private void createNotification() {
        // Reads the fields that onReceive fills, so it must run after they are set; a type
        // matching neither constant posts nothing.
        AppUtility.logD(TAG,"Notification Built");
        // build notification


        if(mType.equals(ConstantValue.ALARM_TYPE_MULAI)) {

            NotificationUtils.notificatePushMulai(mContext, mModelTask);
        }else if(mType.equals(ConstantValue.ALARM_TYPE_SELESAI)){
            NotificationUtils.notificatePushSelesai(mContext, mModelTask);
        }
    }


}
