package com.bravetec.camv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.utils.AppConstants;

import app.prefs.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /** Feedback, opened from the main screen's Mine tab through the help center. */
    private static FeedbackActivity openFeedback(NewMultiViewActivity main) {
        main.findViewById(R.id.rb_mycenter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rlHelp).performClick();
        HelpCenterActivity center = Robolectric.buildActivity(HelpCenterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        center.findViewById(R.id.rlBtnRight).performClick();
        return Robolectric.buildActivity(FeedbackActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
    }

    /** The log folder as a fresh install has it: none (DCIM_PATH, fixed at first load, outlives a test). */
    public static File freshLogFolder() throws IOException {
        Path sample = Paths.get(AppConstants.DCIM_PATH, "Sample", "Thumbnail");
        if (Files.exists(sample)) {
            Files.walk(sample).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        return new File(sample.toFile(), "Thumbnail");
    }

    /** Waits until the log writer has begun its file (its first line is written once it captures). */
    public static void awaitLogStarted(File logDir) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            File[] logs = logDir.listFiles((dir, name) -> name.endsWith(".txt"));
            if (logs != null && logs.length > 0 && logs[0].length() > 0) {
                return;
            }
            Thread.sleep(50);
        }
    }

    @Test
    public void capturedLogsHoldWhatTheAppPrintedAndTheChosenOneIsShared() throws Exception {
        // DCIM_PATH is fixed when the class is first loaded, possibly by an earlier test with another
        // storage folder: shared files must lie under the storage folder in use.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConstants.DCIM_PATH).getParentFile().toPath());
        // The log writer is static: one left running by an earlier test would keep a new one from starting.
        AccountHelper.stopLogWriting(RuntimeEnvironment.getApplication());
        File logDir = freshLogFolder();
        PreferenceStore.getInstance().putString("LastLoginType", "1");
        ActivityController<NewMultiViewActivity> main = Robolectric.buildActivity(NewMultiViewActivity.class).setup();
        FeedbackActivity feedback = openFeedback(main.pause().get());

        // Turning on log capture leaves the debug flag and starts a log file.
        feedback.findViewById(R.id.sw_CrawlLogs).performClick();
        assertTrue(new File(logDir, "DeBugFlag").exists());
        awaitLogStarted(logDir);

        // Back on the main screen, which logs as it resumes; then Feedback again for the export.
        feedback.findViewById(R.id.rlBtnLeft).performClick();
        feedback = openFeedback(main.resume().pause().get());
        feedback.findViewById(R.id.btn_ok).performClick();
        assertEquals(1, feedback.recordList.size());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lvLog);
        list.performItemClick(null, 0, 0);

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(shared.toString().endsWith(feedback.recordList.get(0).fileName));
        String log = new String(Files.readAllBytes(new File(feedback.recordList.get(0).path).toPath()));
        assertTrue(log, log.contains("NewMultiViewActivity 2 onResume"));
    }
}
