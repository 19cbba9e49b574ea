package com.bravetec.camv.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.bravetec.camv.R;
import com.bravetec.camv.refreshview.HYRefreshView;
import com.bravetec.camv.ui.activity.DevSetActivity;
import com.bravetec.camv.ui.activity.DevTypeActivity;
import com.bravetec.camv.ui.activity.LiveViewActivity;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.ui.activity.ViewPagerActivity;
import com.bravetec.camv.ui.news.popwin.CustomCalendar;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.Normal_CMD;

import app.prefs.PreferenceStore;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupWindow;

/** Jobs 23 (a camera's alarm events of a day) and 15 (a repeater's cameras), on the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest {
    private static final String USER = "owner@example.com";
    private final String[] camera = System.getenv("SNIOT_CAMERAS").split(",")[0].split(":");

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /** The stand-in camera on the cloud stand-in's account, under the given product type. */
    private NewMultiViewActivity mainScreenWith(String productType) throws Exception {
        ClientCore core = ClientCore.getInstance();
        core.init(RuntimeEnvironment.getApplication());
        core.sendEmailCode(USER, 1, 2, null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ClientCore");
        String code = logs.get(logs.size() - 1).msg;
        core.registeredEmail(USER, "secret1", USER, "", "", code.substring(code.lastIndexOf(' ') + 1), null);
        core.loginServerAtUserId("", USER, "secret1", null);
        core.addNodeInfo("Garden", "0", 0, 0, 0, camera[0], "", 0, "admin", camera[1], 1, 0, 0, 0, 0,
                "{\"ProductType\":\"" + productType + "\"}", null);
        idle();
        PreferenceStore.getInstance().putString("LastLoginType", "0");
        PreferenceStore.getInstance().putString("CurrentUsername", USER);
        NewMultiViewActivity main = Robolectric.buildActivity(NewMultiViewActivity.class).setup().get();
        await(() -> list(main).getAdapter() != null && list(main).getAdapter().getCount() == 1);
        return main;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listview);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void job23_theAlarmEventsOfADayFromTheCamera() throws Exception {
        NewMultiViewActivity main = mainScreenWith("PtzCam");
        row(list(main), 0).findViewById(R.id.rlNews).performClick();
        NewsActivity news = open(main, NewsActivity.class);
        ListView events = news.findViewById(R.id.AlarmInfoList);
        // The day's events come from the camera's search, and their pictures from the camera.
        String day = String.format("%1$tY%1$tm%1$td", Calendar.getInstance());
        File pictures = new File(com.bravetec.camv.utils.AppConstants.DCIM_PATH + "/Sample/Alarm/" + camera[0] + "/" + day);
        await(() -> events.getAdapter().getCount() > 0 && pictures.list((d, n) -> n.endsWith(".jpg")).length > 0);
        int count = events.getAdapter().getCount();

        // The calendar marks today, a day with events.
        news.findViewById(R.id.rlDate).performClick();
        idle();
        PopupWindow popup = ShadowPopupWindow.getLatestPopupWindow();
        CustomCalendar calendar = popup.getContentView().findViewById(R.id.cal);
        await(() -> marked(calendar, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        popup.dismiss();

        // A picture opens full screen; an event clip opens live view in alarm playback.
        View first = row(events, 0);
        first.findViewById(R.id.rlImageHead).performClick();
        Intent picture = started(news, ViewPagerActivity.class);
        assertTrue(new File(picture.getStringExtra("IMAGE_PATH")).getName().endsWith(".jpg"));
        first.findViewById(R.id.rlPlayIconHead).performClick();
        Intent clip = started(news, LiveViewActivity.class);
        assertTrue(clip.getBooleanExtra("openAlarmPlay", false));
        assertEquals(camera[0], clip.getStringExtra("dev_uid"));

        // The selected event is deleted.
        news.findViewById(R.id.rlBtnRight).performClick();
        row(events, 0).findViewById(R.id.rlRadioHead).performClick();
        news.findViewById(R.id.rlDel).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        clickButton(dialog, news.getString(R.string.btnYes));
        assertEquals(count - 1, events.getAdapter().getCount());
    }

    private static boolean marked(ViewGroup calendar, int day) {
        for (int i = 0; i < calendar.getChildCount(); i++) {
            View child = calendar.getChildAt(i);
            if (child instanceof ViewGroup && marked((ViewGroup) child, day)) {
                return true;
            }
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(String.valueOf(day))
                    && child.getBackground() instanceof ColorDrawable) {
                return true;
            }
        }
        return false;
    }

    private static void clickButton(Dialog dialog, String text) {
        for (int id : new int[]{R.id.dialog_button_first, R.id.dialog_button_second}) {
            TextView button = dialog.findViewById(id);
            if (button != null && button.getText().toString().equals(text)) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
