package com.bravetec.camv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.utils.AppConstants;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void capturedLogsAreListedAndTheChosenOneIsShared() throws Exception {
        // DCIM_PATH is fixed when the class is first loaded, possibly by an earlier test with another
        // storage folder: shared files must lie under the storage folder in use.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConstants.DCIM_PATH).getParentFile().toPath());
        // The log writer is static: one left running by an earlier test would keep a new one from starting.
        AccountHelper.stopLogWriting(RuntimeEnvironment.getApplication());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        File logDir = new File(AppConstants.DCIM_PATH + "/Sample/Thumbnail/Thumbnail");

        // Turning on log capture leaves the debug flag and starts a log file.
        feedback.findViewById(R.id.sw_CrawlLogs).performClick();
        assertTrue(new File(logDir, "DeBugFlag").exists());
        for (int i = 0; i < 100 && logDir.list().length < 2; i++) {
            Thread.sleep(50);
        }

        feedback.findViewById(R.id.btn_ok).performClick();
        assertEquals(1, feedback.recordList.size());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lvLog);
        list.performItemClick(null, 0, 0);

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(shared.toString().endsWith(".txt"));
    }
}
