/*
 * Drives the About screen's update check against an UpdateServer on loopback, whose published
 * version the test changes between clicks. The screen is reached as a user would reach it: the
 * main screen under a local login, its Mine tab, then the About row. The intent that row starts is
 * used to build AboutActivity. A published "1.1" makes the check start a view intent, while "1.0"
 * makes it show the no-new-version toast and start nothing. Both answers come back asynchronously,
 * so each is polled while the main looper is idled.
 */
package com.bravetec.camv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bravetec.camv.R;

import app.prefs.PreferenceStore;
import example.vendor.update.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private UpdateServer server;

    @Before
    public void pointTheCheckAtThisMachine() throws Exception {
        server = new UpdateServer("1.1");
        // The check reads its host from this preference, so it is written before any screen is
        // built.
        PreferenceStore.getInstance().putString("UpdateHost", "127.0.0.1:" + server.getPort());
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void aNewerVersionOpensTheStoreAndTheSameVersionSaysSo() throws Exception {
        // From the main screen's Mine tab (a local login).
        PreferenceStore.getInstance().putString("LastLoginType", "1");
        NewMultiViewActivity main = Robolectric.buildActivity(NewMultiViewActivity.class).setup().get();
        main.findViewById(R.id.rb_mycenter).performClick();
        // Drains the work queued by the tab click before the About row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rlAbout).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        about.findViewById(R.id.tvUpAPK).performClick();
        Intent store = waitForStartedActivity(about);
        assertEquals(Intent.ACTION_VIEW, store.getAction());

        server.setPublishedVersion("1.0");
        about.findViewById(R.id.tvUpAPK).performClick();
        // Up to 100 waits of 50 ms, about five seconds; the looper is idled each time so a toast
        // posted from the reply gets shown.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(about.getString(R.string.no_newversion), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity already consumed the store intent, so null here means the second
        // check started nothing.
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    /**
     * Polls for up to 100 rounds of 50 ms, idling the main looper at the start of each round, and
     * returns the first intent the About screen starts; it fails with an AssertionError if none
     * comes.
     */
    private static Intent waitForStartedActivity(AboutActivity about) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(about).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the update check did not answer");
    }
}
