/*
 * Presents a help-center menu of ten help rows plus a feedback entry, and sends each tap to the
 * screen that shows it. onCreate inflates the layout and sets the bar title, then binds views in
 * initViews, which must run after setContentView because every findViewById lookup needs the
 * inflated layout. Each help row and both feedback views share the activity's single onClick,
 * which maps the tapped view's id either to FeedbackActivity or to HelpInfoExplainActivity. For a
 * help row, the topic number 1 to 10 travels in the "HelpinfoNum" extra. The back arrow and its
 * surrounding layout close the screen through their own listeners.
 */
package com.bravetec.camv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;

public class HelpCenterActivity extends BaseActivity implements OnClickListener {
    private RelativeLayout helpInfoLayout1 = null;
    private RelativeLayout helpInfoLayout2 = null;
    private RelativeLayout helpInfoLayout3 = null;
    private RelativeLayout helpInfoLayout4 = null;
    private RelativeLayout helpInfoLayout5 = null;
    private RelativeLayout helpInfoLayout6 = null;
    private RelativeLayout helpInfoLayout7 = null;
    private RelativeLayout helpInfoLayout8 = null;
    private RelativeLayout helpInfoLayout9 = null;
    private RelativeLayout helpInfoLayout10 = null;
    private RelativeLayout unusedLayout1 = null;
    private RelativeLayout unusedLayout2 = null;
    private RelativeLayout unusedLayout3 = null;
    private RelativeLayout unusedLayout4 = null;
    private RelativeLayout rightButtonLayout = null;
    private TextView feedbackText = null;

    private void initViews() {
        // Both the left image button and its enclosing layout close the screen, so a tap anywhere
        // on the bar's back area finishes the activity.
        findViewById(R.id.bar_left_imgBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        findViewById(R.id.rlBtnLeft).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Row n is bound to id rlHelpInfo n; the number passed on for each row is fixed by the
        // matching case in onClick, not by the order of these fields.
        helpInfoLayout1 = (RelativeLayout) findViewById(R.id.rlHelpInfo1);
        helpInfoLayout2 = (RelativeLayout) findViewById(R.id.rlHelpInfo2);
        helpInfoLayout3 = (RelativeLayout) findViewById(R.id.rlHelpInfo3);
        helpInfoLayout4 = (RelativeLayout) findViewById(R.id.rlHelpInfo4);
        helpInfoLayout5 = (RelativeLayout) findViewById(R.id.rlHelpInfo5);
        helpInfoLayout6 = (RelativeLayout) findViewById(R.id.rlHelpInfo6);
        helpInfoLayout7 = (RelativeLayout) findViewById(R.id.rlHelpInfo7);
        helpInfoLayout8 = (RelativeLayout) findViewById(R.id.rlHelpInfo8);
        helpInfoLayout9 = (RelativeLayout) findViewById(R.id.rlHelpInfo9);
        helpInfoLayout10 = (RelativeLayout) findViewById(R.id.rlHelpInfo10);
        // Registering the activity itself means every row is handled by the one switch in onClick.
        helpInfoLayout1.setOnClickListener(this);
        helpInfoLayout2.setOnClickListener(this);
        helpInfoLayout3.setOnClickListener(this);
        helpInfoLayout4.setOnClickListener(this);
        helpInfoLayout5.setOnClickListener(this);
        helpInfoLayout6.setOnClickListener(this);
        helpInfoLayout7.setOnClickListener(this);
        helpInfoLayout8.setOnClickListener(this);
        helpInfoLayout9.setOnClickListener(this);
        helpInfoLayout10.setOnClickListener(this);
        rightButtonLayout = (RelativeLayout) findViewById(R.id.rlBtnRight);
        rightButtonLayout.setOnClickListener(this);
        // The right bar's text is replaced by the feedback label. Both the text and its layout get
        // the listener, so either one opens feedback.
        feedbackText = (TextView) findViewById(R.id.right_tvText);
        feedbackText.setText(R.string.feedBack);
        feedbackText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The intent is built on every tap, but only the help-row cases send it; the feedback case
        // starts its own intent.
        Intent intent = new Intent(this, HelpInfoExplainActivity.class);
        switch (v.getId()) {
            // The two ids fall through to one branch, so tapping the label or the layout behind it
            // has the same effect.
            case R.id.right_tvText:
            case R.id.rlBtnRight:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.rlHelpInfo1:
                // The key "HelpinfoNum" must match the one HelpInfoExplainActivity reads with
                // getIntExtra; with a different key that screen gets its default of 0 and shows no
                // topic. For example, tapping rlHelpInfo7 sends 7, which opens a page with three
                // question rows.
                intent.putExtra("HelpinfoNum", 1);
                startActivity(intent);
                break;
            case R.id.rlHelpInfo2:
                intent.putExtra("HelpinfoNum", 2);
                startActivity(intent);
                break;
            case R.id.rlHelpInfo3:
                intent.putExtra("HelpinfoNum", 3);
                startActivity(intent);
                break;
            case R.id.rlHelpInfo4:
                intent.putExtra("HelpinfoNum", 4);
                startActivity(intent);
                break;
            case R.id.rlHelpInfo5:
                intent.putExtra("HelpinfoNum", 5);
                startActivity(intent);
                break;
            case R.id.rlHelpInfo6:
                intent.putExtra("HelpinfoNum", 6);
                startActivity(intent);
                break;
            case R.id.rlHelpInfo7:
                intent.putExtra("HelpinfoNum", 7);
                startActivity(intent);
                break;
            case R.id.rlHelpInfo8:
                intent.putExtra("HelpinfoNum", 8);
                startActivity(intent);
                break;
            case R.id.rlHelpInfo9:
                intent.putExtra("HelpinfoNum", 9);
                startActivity(intent);
                break;
            case R.id.rlHelpInfo10:
                intent.putExtra("HelpinfoNum", 10);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpcenter_activity_lpcam);
        setBarTitle(R.string.Helpcenter);
        initViews();
        // The activity is added to the shared ActivityStack singleton only after its views are
        // bound.
        ActivityStack.getInstance().addActivity(this);
    }
}
