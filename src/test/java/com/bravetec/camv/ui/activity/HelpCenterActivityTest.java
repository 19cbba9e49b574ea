/*
 * Drives the help center through the same path a user takes, under Robolectric. A local login
 * opens the main screen, its Mine tab opens the help center, a topic row starts the explanation
 * screen with that topic's number, and the bar's right button starts Feedback. Each next screen is
 * built from the intent the previous one started, taken from its shadow.
 */
package com.bravetec.camv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bravetec.camv.R;

import app.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterActivityTest {

    @Test
    public void aTopicOpensItsQuestionsAndTheBarOpensFeedback() {
        // From the main screen's Mine tab (a local login).
        PreferenceStore.getInstance().putString("LastLoginType", "1");
        NewMultiViewActivity main = Robolectric.buildActivity(NewMultiViewActivity.class).setup().get();
        main.findViewById(R.id.rb_mycenter).performClick();
        // Runs what the tab click posted to the main looper before the help row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rlHelp).performClick();
        HelpCenterActivity center = Robolectric.buildActivity(HelpCenterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        center.findViewById(R.id.rlHelpInfo4).performClick();
        Intent topic = shadowOf(center).getNextStartedActivity();
        assertEquals(HelpInfoExplainActivity.class.getName(), topic.getComponent().getClassName());
        // The default of 0 means a missing extra fails this check instead of passing by chance.
        assertEquals(4, topic.getIntExtra("HelpinfoNum", 0));

        HelpInfoExplainActivity explain = Robolectric.buildActivity(HelpInfoExplainActivity.class, topic).setup().get();
        // The explanation screen built from that intent must show the fourth question's text, and
        // its row must be visible.
        assertEquals(explain.getString(R.string.new_help_title_two_item_1_problem_4),
                ((TextView) explain.findViewById(R.id.tvHelpInfoASK4)).getText().toString());
        assertEquals(View.VISIBLE, explain.findViewById(R.id.rlAsk4).getVisibility());

        center.findViewById(R.id.rlBtnRight).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }
}
