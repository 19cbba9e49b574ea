package com.bravetec.camv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.camera.CameraInfo;
import com.bravetec.camv.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The live view jobs, from a device row's intent, on the stand-in camera of stubs/native/sniot
 * (SNIOT_CAMERAS: a PtzCam).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewActivityTest {
    private String uid;
    private String password;
    private ActivityController<LiveViewActivity> controller;

    @Before
    public void setUp() {
        String[] camera = System.getenv("SNIOT_CAMERAS").split(",")[0].split(":");
        uid = camera[0];
        password = camera[1];
        CameraInfo info = new CameraInfo();
        info.uid = uid;
        info.password = password;
        info.name = "Door";
        info.productType = "PtzCam";
        NewMultiViewActivity.cameraList.clear();
        NewMultiViewActivity.cameraList.add(info);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private LiveViewActivity open(String pw) {
        Intent intent = new Intent();
        intent.putExtra("dev_uid", uid);
        intent.putExtra("dev_pwd", pw);
        intent.putExtra("dev_nickname", "Door");
        intent.putExtra("openAlarmPlay", false);
        intent.putExtra("productType", "PtzCam");
        intent.putExtra("idType", 0);
        intent.putExtra("ch_id", 0);
        controller = Robolectric.buildActivity(LiveViewActivity.class, intent).setup();
        return controller.get();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void liveVideoArrivesAndIsDrawn() throws Exception {
        LiveViewActivity activity = open(password);
        View buffering = activity.findViewById(R.id.rlBufferLayout);
        await(() -> buffering.getVisibility() == View.GONE);
    }
}
