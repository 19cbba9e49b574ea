/*
 * Handles Firebase data messages for alarms. onMessageReceived skips a message that arrives within
 * 2 seconds of the last handled one. It reads the "aps" extra, which is a JSON string holding an
 * "alert" JSON string, to get the title and body. showNotification then either forwards the body
 * to the handler set by setActivityHandler, when the app process is running, or posts a custom
 * high-importance notification that opens Start_Activity. The channel and notification building
 * follow the same steps as IntentService.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bravetec.camv.R;
import com.bravetec.camv.Start_Activity;
import com.bravetec.camv.ui.push.alarm.StringPair;

import java.util.Calendar;
import java.util.List;

public class MyFcmPushService extends FirebaseMessagingService {
    private static final String TAG = "MyFCMService";
    /**
     * Time in milliseconds of the last message that had a data payload; static, so every instance
     * in the process shares it.
     */
    public static long lastMessageTime =0;
    NotificationManager notificationManager;
    private boolean isRunBackground = false;
    private boolean isRunForeground = false;
    public static int notificationId = 0;
    public static String channelId = "ch1000000275";
    private  static String channelName = "chName1000000275";

    /**
     * Static, so a handler registered by the UI is shared by every instance of this service in the
     * process.
     */
    private static Handler activityHandler = null;
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    /**
     * 设置接收报警消息的 Handler
     */
    public static void setActivityHandler(Handler handler){
        activityHandler = handler;
    }


    @SuppressLint("MissingPermission")
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Calendar calendar = Calendar.getInstance();
        // 2 秒内的重复消息忽略
        if(Math.abs(calendar.getTimeInMillis()-lastMessageTime) < 2000){
            return;
        }

        if(notificationManager == null){
            notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

       // Messages with no data entries are ignored and do not update lastMessageTime.
       if(remoteMessage.getData().size() > 0)
        {
            try {
                String title ="";
                String body ="";
                Intent intent = new Intent();

                // toIntent copies the data entries into extras, so "aps", "AlarmTime" and
                // "DevUmid" are read as strings.
                intent = remoteMessage.toIntent();
                String pushExtra = intent.getExtras().getString("aps");
                JSONObject aps = new JSONObject();
                if(pushExtra !=null) {
                    aps = JSON.parseObject(pushExtra);
                    String alertStr = aps.getString("alert");
                    // The alert is stored as a nested JSON string, so it needs a second parse; a
                    // missing or malformed alert throws and is caught below.
                    JSONObject alert = JSON.parseObject(alertStr);

                    title = alert.getString("title");
                    body = alert.getString("body");
                    // The argument order is title, time, device id, body, matching
                    // showNotification's parameters.
                    showNotification(title, intent.getExtras().getString("AlarmTime"),intent.getExtras().getString("DevUmid") ,body);
                }
            } catch (Exception e) {
                    System.out.println("MyFCMService obj_tmp error: userdata NULL");
                    e.printStackTrace();
            }
            // This runs after the try block, so a message that failed to parse still starts the
            // 2-second window.
            lastMessageTime = calendar.getTimeInMillis();
        }
    }

    @Override
    public void onNewToken(String s) {
        // The token is only printed; nothing here registers it.
        System.out.println("MyFCMService onNewToken:"+s);

    }


    private void showNotification(String title, String time, String dev_uid,String body) {

        isRunBackground = isAppInBackground(getApplicationContext());
        isRunForeground = isAppInForeground();

        Bundle bundle = new Bundle();
        // Start_Activity receives the device id under "DevUmid", together with "alarmBar" and
        // "AlarmTime".
        bundle.putString("DevUmid", dev_uid);
        bundle.putString("alarmBar", "true");
        bundle.putString("AlarmTime",time);
        System.out.println("MyFCMService isRunBackground: " + isRunBackground+" ，isRunForeground: "+isRunForeground);
        // A running app never gets a system notification; the device id and body go to
        // activityHandler only if one is registered.
        if(isRunBackground || isRunForeground){
            Message msg = messageHandler.obtainMessage();
            msg.obj = new StringPair(dev_uid, body);
            if(activityHandler != null)
                activityHandler.sendMessage(msg);
            return;
        }

        Intent intent = new Intent(getApplicationContext(), Start_Activity.class);//点击通知想跳转的activity
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //创建Builder，第二个参数为该推送消息通道的id，
        NotificationCompat.Builder builder;

        // On API 26 and above the channel, not the builder, controls importance and vibration.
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

        RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification);
        //setImageViewResource(Int,Int)该方法用于设置RemoteViews指定ID的ImageView要显示的图片，第一个参数表示ImageView的id，第二个参数表示图片（R文件中的）
        contentView.setImageViewResource(R.id.icon, R.drawable.ic_launcher_bar);
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.content, body);
        contentView.setTextViewText(R.id.time, time);

        builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setAutoCancel(true)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_launcher_bar) // 小图标
                .setCustomContentView(contentView);

        builder.setPriority(6);
        builder.setContentIntent(pendingIntent);//点击意图，
        // Zero turns off the default sound, vibration and light flags.
        builder.setDefaults(0);


        Notification notification = builder.build();
        //点击后自动清除
        notification.flags =  Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);//开启推送消息

    }
    /**
     * Only the entry whose process name equals the package name decides the result: true when its
     * importance is exactly IMPORTANCE_BACKGROUND; no match gives false.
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
    /**
     * 判断当前app是否处于前台状态
     */
    public boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        if (procInfos == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcInfo : procInfos) {
            if (appProcInfo.processName.equals(packageName) && appProcInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

}
