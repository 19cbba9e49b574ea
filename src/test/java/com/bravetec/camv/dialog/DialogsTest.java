/*
 * Shows each of the three dialog kinds over one Robolectric activity, clicks their buttons and
 * checks the views they show. Every listener appends a word to one shared builder, so the final
 * assertion fixes both which callback each button reaches and the order in which the clicks
 * happened.
 */
package com.bravetec.camv.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bravetec.camv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Shared by all five callbacks; a callback that fires twice, never, or out of click order
     * changes the joined string and fails the last assertion.
     */
    private final StringBuilder calls = new StringBuilder();

    @Test
    public void eachButtonCallsItsOwnCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        TwoButtonDialog two = new TwoButtonDialog(activity, "Delete?", "No", "Yes", false);
        two.setListener(new TwoButtonDialog.TwoButtonDialogListener() {
            public void onPositive() { calls.append("positive "); }
            public void onNegative() { calls.append("negative "); }
        });
        two.show();
        // The first button shows the third constructor argument; it is clicked first and "positive
        // " leads the expected string, so this test ties the first button to onPositive.
        assertEquals("No", ((TextView) two.findViewById(R.id.dialog_button_first)).getText().toString());
        two.findViewById(R.id.dialog_button_first).performClick();
        two.findViewById(R.id.dialog_button_second).performClick();
        // Passed a title and two labels, the two-button dialog keeps its message view gone.
        assertEquals(View.GONE, two.findViewById(R.id.dialog_message).getVisibility());

        OneButtonDialog one = new OneButtonDialog(activity, "Note", "Saved", false);
        one.setListener(new OneButtonDialog.OneButtonDialogListener() {
            public void onConfirm() { calls.append("ok "); }
        });
        one.show();
        // With one button the first view is hidden, so the confirm callback sits on button_second.
        assertEquals(View.GONE, one.findViewById(R.id.dialog_button_first).getVisibility());
        one.findViewById(R.id.dialog_button_second).performClick();

        ConfirmDialog confirm = new ConfirmDialog(activity, "Log out", "Really?", "Log out", false);
        confirm.setListener(new ConfirmDialog.ConfirmDialogListener() {
            public void onConfirm() { calls.append("confirm "); }
            public void onCancel() { calls.append("cancel"); }
        });
        confirm.show();
        // Second then first must give "confirm " then "cancel", so in this dialog the second
        // button confirms.
        confirm.findViewById(R.id.dialog_button_second).performClick();
        confirm.findViewById(R.id.dialog_button_first).performClick();

        assertEquals("positive negative ok confirm cancel", calls.toString());
    }
}
