/*
 * Runs an HTTP GET of args[0] on a background thread and returns the response body, one line at a
 * time, each followed by a newline. An optional args[1] is kept as the uid. When the request
 * throws an IOException, a Timer starts a fresh task with the same context, type and arguments
 * after ten seconds. On the main thread the body goes to the static listener, and a body
 * containing "200 Success." cancels this task's timer and broadcasts "tpns" with the uid and type.
 * Cancelling the task also cancels its timer.
 */
package com.bravetec.camv.ui.push.notification;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class TpnsTask extends AsyncTask<String, Void, String> {

    private final String TAG = TpnsTask.class.getSimpleName();
    /**
     * 10000 ms, the delay before a retry; the connect and read timeouts below are 5000 ms each.
     */
    private final int TIMEOUT_MS = 5 * 1000 * 2;
    private Timer timer;
    private TimerTask timerTask;
    private Context context;
    private int type = -1;
    private String uid;

    public TpnsTask(Context context, int type) {
        String message = "TPNSTask：" + type;
        this.context = context;
        this.type = type;
    }

    public interface Callback {
        public void onResult(String result);
    }

    /**
     * Static, so it is shared by every task, retries included; each setListener call replaces the
     * previous one.
     */
    private static Callback listener;

    public static void setListener(Callback listener) {
        TpnsTask.listener = listener;
    }

    @Override
    protected String doInBackground(String... args) {
        // The uid only reaches the success broadcast; without a second argument it stays null.
        if (args.length > 1 && args[1] != null) {
            uid = args[1];
        }
        System.out.println("url:" + args[0]);
        StringBuilder content = new StringBuilder();
        if (null == args || args.length == 0) {
            return content.toString();
        }
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(args[0]).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                content.append(line).append("\n");
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the body read so far, often empty, is still returned and passed to the
            // listener, while the retry is pending.
            scheduleRetry(context, type, args);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content.toString();
    }

    @Override
    protected void onPostExecute(String response) {
        System.out.println("response:" + response);
        if (listener != null) {
            listener.onResult(response);
        }
        // A substring test on the whole body; the response is never null because doInBackground
        // returns a StringBuilder's text.
        if (response.contains("200 Success.")) {
            cancelTimer();
            Intent intent = new Intent("tpns");
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putInt("type", type);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        }

    }


    @Override
    protected void onCancelled(String result) {
        super.onCancelled(result);
        cancelTimer();
    }

    /**
     * Cancels any pending timer first, so this task holds at most one scheduled retry. The retry
     * is a new TpnsTask with its own timer fields, so cancelling this task does not stop timers
     * the retry sets.
     */
    private void scheduleRetry(final Context context, final int type, final String... args) {
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                new TpnsTask(context, type).execute(args);
                timer.cancel();
                timerTask.cancel();
                timerTask = null;
                timerTask = null;
            }
        };

        // Runs once, TIMEOUT_MS after scheduling.
        timer.schedule(timerTask, TIMEOUT_MS);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
    }

}
