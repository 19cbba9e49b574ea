/*
 * Stand-in for the vendor SDK's log writer: copies the app's logcat into DIR/<milliseconds>.txt
 * (DIR being the name given) until setRun(false). Where no logcat program can be started (a JVM
 * host), it writes what the app prints to System.out and System.err into that file instead.
 */
package com.Player.Core.Utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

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
        try (OutputStream out = new FileOutputStream(file)) {
            try {
                process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
            } catch (IOException noLogcat) {
                copyPrintedLines(out);
                return;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while (run && (line = in.readLine()) != null) {
                out.write((line + "\n").getBytes());
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /** Tees System.out and System.err into out until setRun(false), as logcat would show them. */
    private void copyPrintedLines(OutputStream out) throws IOException, InterruptedException {
        PrintStream stdout, stderr, teeOut, teeErr;
        synchronized (WriteAllLogThread.class) {
            stdout = System.out;
            stderr = System.err;
            teeOut = tee(stdout, out);
            teeErr = tee(stderr, out);
            System.setOut(teeOut);
            System.setErr(teeErr);
        }
        System.out.println("--------- beginning of main");
        while (run) {
            Thread.sleep(50);
        }
        // A writer started meanwhile tees over this one's streams: those stay, passing lines on.
        synchronized (WriteAllLogThread.class) {
            if (System.out == teeOut) {
                System.setOut(stdout);
            }
            if (System.err == teeErr) {
                System.setErr(stderr);
            }
        }
    }

    /** Writes to the console as before, and to the log file while this writer runs. */
    private PrintStream tee(PrintStream console, OutputStream file) {
        return new PrintStream(new FilterOutputStream(console) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                console.write(b, off, len);
                synchronized (file) {
                    if (run) {
                        file.write(b, off, len);
                    }
                }
            }

            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }
        }, true);
    }
}
