/*
 * Unit checks, run under Robolectric, for shared helpers. They cover date-time parsing in the
 * local time zone, the phone, email and Chinese-text checks used on account input, a tap throttle
 * timed by the clock that ShadowSystemClock moves, and a recursive file search that adds to a list
 * it is given. The throttle check moves the shadow clock forward instead of sleeping. The file
 * check builds its tree in a JUnit temporary folder, which is removed after each test.
 */
package com.bravetec.camv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.bravetec.camv.accountmnt.HYConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.prefs.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void searchTimesParseAsLocalTimeAndBadTextGivesZero() {
        // Calendar.getInstance uses the default zone, so the expected millis are local time.
        // clear() drops the current time's fields, milliseconds included, so only the fields set
        // below count.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 23, 59, 59);
        assertEquals(c.getTimeInMillis(), TimeUtils.parseDateTime("2024-03-05 23:59:59"));
        // The screens build the day as year + "-" + month + "-" + day, without zero padding.
        c.set(2024, Calendar.MARCH, 5, 0, 0, 0);
        assertEquals(c.getTimeInMillis(), TimeUtils.parseDateTime("2024-3-5 00:00:00"));
        // Text without the time part does not match the expected pattern and yields 0 rather than
        // throwing; null gives 0 the same way.
        assertEquals(0, TimeUtils.parseDateTime("2024-03-05"));
        assertEquals(0, TimeUtils.parseDateTime(null));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), TimeUtils.getCurrentDate());
        assertEquals("Repeater", TimeUtils.getProductTypeName(HYConstants.ProductType.Repeater));
    }

    @Test
    public void accountChecksTellPhoneNumbersEmailsAndChinesePasswords() {
        assertTrue(TimeUtils.isPhoneNumber("13800138000"));
        // The padded number passing shows that surrounding spaces are ignored.
        assertTrue(TimeUtils.isPhoneNumber(" 19912345678 "));
        // Ten digits fails, and 12800138000 fails although it has eleven, so the check looks at
        // more than the length.
        assertFalse(TimeUtils.isPhoneNumber("1380013800"));
        assertFalse(TimeUtils.isPhoneNumber("12800138000"));
        assertFalse(TimeUtils.isPhoneNumber("user@example.com"));
        assertTrue(FileUtil.isEmail("user@example.com"));
        assertFalse(FileUtil.isEmail("13800138000"));
        assertFalse(FileUtil.isEmail("@example.com"));
        assertTrue(TimeUtils.containsChinese("abc密码"));
        assertFalse(TimeUtils.containsChinese("abc123!"));
    }

    @Test
    public void accessCheckerLetsOneTapThroughPerInterval() {
        AccessChecker checker = new AccessChecker();
        // A fresh checker lets the first call through; a second call at the same clock time is
        // refused.
        assertTrue(checker.isAllowed());
        assertFalse(checker.isAllowed());
        ShadowSystemClock.advanceBy(Duration.ofMillis(AccessChecker.INTERVAL - 1));
        // At INTERVAL - 1 ms after the allowed call it is still refused. One more millisecond
        // reaches INTERVAL exactly and passes, so the bound is inclusive and refused calls do not
        // restart the interval.
        assertFalse(checker.isAllowed());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(checker.isAllowed());
    }

    @Test
    public void listFilesFindsTheSuffixInEveryDayFolder() throws Exception {
        File root = folder.newFolder("Local");
        new File(root, "CAM-1/20240305").mkdirs();
        new File(root, "CAM-1/20240305/a.jpg").createNewFile();
        new File(root, "CAM-1/20240305/b.mp4").createNewFile();
        new File(root, "c.jpg").createNewFile();

        // The search goes into CAM-1/20240305 as well as the root, so a.jpg and c.jpg make two.
        List<File> found = TimeUtils.listFiles(new ArrayList<File>(), root.getPath(), "jpg");
        assertEquals(2, found.size());
        // The list passed in is appended to and returned: the two jpg files plus b.mp4 make three.
        assertEquals(3, TimeUtils.listFiles(found, root.getPath(), "mp4").size());
        // A folder that does not exist gives null, not the empty list that was passed in.
        assertNull(TimeUtils.listFiles(new ArrayList<File>(), root.getPath() + "/none", "jpg"));
    }
}
