/*
 * Receives the push SDK's callbacks through a GTIntentService subclass. When a client id arrives,
 * it is stored in PushHelper.lastValue and, if the player SDK reports a login, registered through
 * AccountHelper with device type 1 for a phone or 2 for a tablet. Transmitted messages are
 * acknowledged, and their payload is parsed as an AlarmMessage. Those with a non-empty alert body
 * go through handleAlarm to showAlarmNotification. That method hands the alarm to the handler set
 * by setActivityHandler when the app process is running, and otherwise posts a custom
 * high-importance notification that opens NewMultiViewActivity. It uses the same channel id and
 * name as MyFcmPushService.
 */
package com.bravetec.camv.ui.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.Player.web.websocket.ClientCore;
import com.alibaba.fastjson.JSON;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.ui.push.alarm.AlarmMessage;
import com.bravetec.camv.ui.push.alarm.AlarmMessageBodyAlert;
import com.bravetec.camv.ui.push.alarm.PushHelper;
import com.bravetec.camv.ui.push.alarm.StringPair;
import com.bravetec.camv.utils.DeviceUtils;

import java.util.List;

public class IntentService extends GTIntentService {
    /**
     * Public and static; on API levels below 26 showAlarmNotification overwrites it with
     * "default".
     */
    public static String channelId = "ch1000000275";
    /**
     * Raised by one in handleAlarm before each alarm. It serves as both the notification id and
     * the PendingIntent request code, so each alarm keeps its own entry and extras.
     */
    public static int notificationId = 0;
    private  static String channelName = "chName1000000275";
    NotificationManager notificationManager;
    private boolean isRunBackground = false;
    private boolean isRunForeground = false;
    private static Context appContext = null;
    /**
     * Static, so a handler registered by the UI is shared by every instance of this service in the
     * process.
     */
    private static Handler activityHandler = null;

    /**
     * Only the entry whose process name equals the package name decides the result: true when its
     * importance is exactly IMPORTANCE_BACKGROUND, false for any other importance. When no entry
     * matches, the result is also false.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };
    public void handleAlarm(Context context, String title, AlarmMessage alarmMessage)
    {
        notificationId++;
        appContext = context;
        if(notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The only caller in this file has already checked that aps and alert are non-null.
        AlarmMessageBodyAlert alertbody = alarmMessage.aps.alert;

        showAlarmNotification(context,alertbody.title,alertbody.body,alarmMessage.AlarmTime,alarmMessage);
    }

    public IntentService() {
    }


    /**
     * Does nothing for a null context or when no NotificationManager is returned.
     */
    public static void cancelAllNotifications(Context context) {
        if(context != null){
            NotificationManager manager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            if(manager != null){
                manager.cancelAll();
            }
        }
    }

    /**
     * 设置接收报警消息的 Handler
     */
    public static void setActivityHandler(Handler handler){
        activityHandler = handler;
    }


    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        System.out.println("onReceiveClientId clientid:"+clientid);
        PushHelper.lastValue = clientid;

        ClientCore sdk = ClientCore.getInstance();
        if (!TextUtils.isEmpty(PushHelper.lastValue)) {
            if (sdk.IsLogin()) {
                // Type 1 is the default; DeviceUtils.isTablet switches it to 2.
                int appi = 1;
                if(DeviceUtils.isTablet(context))
                    appi = 2;
                AccountHelper.setUserPushIntent(IntentService.this, 1, appi, PushHelper.lastValue, 1, 0, messageHandler);
            }
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        String feedbackText = "call sendFeedbackMessage = " + (result ? "success" : "failed");

        String logText = "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = "
                + pkg + "\ncid = " + cid;

        if (payload != null) {
            // Decodes the payload with the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);
            String payloadText = "receiver payload = " + data;
            AlarmMessage alarmMessage = JSON.parseObject(data, AlarmMessage.class);
            // Messages without an alert body are dropped without a notification or a handler
            // message.
            if(alarmMessage!=null && alarmMessage.aps != null && alarmMessage.aps.alert !=null && !TextUtils.isEmpty(alarmMessage.aps.alert.body)) {
                handleAlarm(context,context.getString(R.string.app_name), alarmMessage);
            }
        }


    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        String logText = "onReceiveOnlineState -> " + (online ? "online" : "offline");

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        String logText = "onReceiveCommandResult -> " + cmdMessage;

        int action = cmdMessage.getAction();

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        String logText = "onReceiveServicePid -> " + pid;

    }


    public  void showAlarmNotification(Context context, String title, String content, String time,AlarmMessage alarmMessage) {
        System.out.println("tftftftf IntentService alarmMessage.DevUmid: " + alarmMessage.DevUmid +" ，alarmMessage.CameraName: "+alarmMessage.CameraName+",time:"+time);
        // Both checks look only at this app's process; when it is not found in the running list,
        // both are false and a system notification is posted.
        isRunBackground = IntentService.isAppInBackground(context);
        isRunForeground = isAppInForeground();
        Bundle bundle = new Bundle();
        System.out.println("tftftftf  IntentService isRunBackground: " + isRunBackground+" ，isRunForeground: "+isRunForeground);
        bundle.putString("dev_uid", alarmMessage.DevUmid);
        bundle.putString("alarmBar", "true");
        bundle.putString("AlarmTime", time);

        // A running app never gets a system notification: the alarm goes to activityHandler if one
        // is registered, and is dropped if not.
        if(isRunBackground || isRunForeground){

            System.out.println("tftftftf IntentService DeleteNotificationChannel m_context is null: ");
            // sendMessage retargets the message to activityHandler, which receives what 0 and a
            // StringPair of the device id and the alert body.
            Message msg = messageHandler.obtainMessage();
            msg.obj = new StringPair(alarmMessage.DevUmid, content);
            if(activityHandler != null) {
                System.out.println("tftftftf 22 IntentService DeleteNotificationChannel m_context is null: ");
                activityHandler.sendMessage(msg);
            }
            return;
        }

        Intent intent = new Intent(context, NewMultiViewActivity.class);//点击通知想跳转的activity
        intent.putExtras(bundle);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the same
        // request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //创建Builder，第二个参数为该推送消息通道的id，
        NotificationCompat.Builder builder;

        // On API 26 and above, sound and vibration belong to the channel; creating the channel
        // again with an id that already exists does not create a second one.
        if (android.os.Build.VERSION.SDK_INT >= 26) {//为Android 8.0以上系统构建一个消息通道并进行设置，然后再创建Builder
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance); // 创建消息通道
            /*可以绕过勿扰模式*/
            channel.setBypassDnd(true);
            channel.enableVibration(true);//建立震动
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});//震动频率
            notificationManager.createNotificationChannel(channel); // 创建消息通道
        } else {
            channelId = "default";
        }

        // Uses a custom layout, so the title, body and alarm time appear in the
        // R.layout.notification views rather than in the standard template.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
        //setImageViewResource(Int,Int)该方法用于设置RemoteViews指定ID的ImageView要显示的图片，第一个参数表示ImageView的id，第二个参数表示图片（R文件中的）
        contentView.setImageViewResource(R.id.icon, R.drawable.ic_launcher_bar);
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.content, content);
        contentView.setTextViewText(R.id.time, time);

        builder = new NotificationCompat.Builder(context, channelId)
                .setAutoCancel(true)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_launcher_bar) // 小图标
                .setCustomContentView(contentView);

        builder.setPriority(6);
        builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131558403"));//设置音频
        // On API 26 and above the builder's sound is ignored in favour of the channel, so the same
        // resource is played directly as a Ringtone; a failure here is printed and the
        // notification is still posted.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            try {
                Uri notification = Uri.parse("android.resource://" + context.getPackageName() + "/2131558403");
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        builder.setContentIntent(pendingIntent);//点击意图，
        // Zero turns off the default sound, vibration and light flags, leaving the explicit
        // settings above.
        builder.setDefaults(0);


        Notification notification = builder.build();
        //点击后自动清除
        notification.flags =  Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);//开启推送消息


    }

    /**
     * 判断当前app是否处于前台状态
     */
    public  boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcInfo : procInfos) {
                if (appProcInfo.processName.equals(packageName) && appProcInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

}
