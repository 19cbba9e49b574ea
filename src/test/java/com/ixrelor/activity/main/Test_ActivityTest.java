/*
 * Opens Test_Activity under Robolectric and clicks both of its buttons. It then checks that each
 * of the two camera views is laid out as a 200 dp square, converted to pixels with the density
 * that AppStorage keeps.
 */
package com.ixrelor.activity.main;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.bravetec.camv.R;

import app.prefs.AppStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Test_ActivityTest {
    @Test
    public void theButtonsConvertTheIconAndSizeBothCameraViews() {
        Test_Activity test = Robolectric.buildActivity(Test_Activity.class).setup().get();
        test.findViewById(R.id.button1).performClick();
        test.findViewById(R.id.button2).performClick();

        // The cast truncates; at a density of 1.5 the expected side is 300 pixels.
        int size = (int) (200 * AppStorage.getDensity());
        for (int id : new int[] {R.id.gLCameraView1, R.id.gLCameraView2}) {
            ViewGroup.LayoutParams params = test.findViewById(id).getLayoutParams();
            assertEquals(size, params.width);
            assertEquals(size, params.height);
        }
    }
}
