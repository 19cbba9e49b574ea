/*
 * Stand-in for the vendor SDK's log writer: copies the app's logcat into DIR/<milliseconds>.txt
 * (DIR being the name given) until setRun(false).
 */
package com.Player.Core.Utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class WriteAllLogThread extends Thread {
    private final String dir;
    private volatile boolean run = true;
    private Process process;

    public WriteAllLogThread(Context context, String dir, boolean debug) {
        this.dir = dir;
    }

    public boolean isRun() {
        return run;
    }

    public void setRun(boolean run) {
        this.run = run;
        if (!run && process != null) {
            process.destroy();
        }
    }

    @Override
    public void run() {
        File file = new File(dir, System.currentTimeMillis() + ".txt");
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while (run && (line = in.readLine()) != null) {
                out.write(line);
                out.write('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
