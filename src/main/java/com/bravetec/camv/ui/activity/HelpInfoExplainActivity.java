/*
 * Shows one help topic, chosen by the integer the caller passes in the "HelpinfoNum" extra, as up
 * to four question-and-answer rows under a matching bar title. onCreate inflates the layout, then
 * initViews reads the topic number and binds the four row layouts and their question and answer
 * text views. Only then does showHelpInfo fill them, because it writes into those fields.
 * showHelpInfo hides the rows a topic doesn't need and sets texts from string resources. Row 1 is
 * never hidden, so every handled topic shows at least one pair, while topic numbers outside 1 to
 * 10 leave the inflated layout unchanged and set no title.
 */
package com.bravetec.camv.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;

public class HelpInfoExplainActivity extends BaseActivity {
    private TextView tvAsk1;
    private TextView tvAnswer1;
    private TextView tvAsk2;
    private TextView tvAnswer2;
    private TextView tvAsk3;
    private TextView tvAnswer3;
    private TextView tvAsk4;
    private TextView tvAnswer4;
    private RelativeLayout askLayout1;
    private RelativeLayout askLayout2;
    private RelativeLayout askLayout3;
    private RelativeLayout askLayout4;
    /**
     * Starts at -1, but initViews always overwrites it with the extra, or with 0 when the extra is
     * absent.
     */
    private int helpInfoNum = -1;

    /**
     * Each case sets the visibility of rows 2 to 4 explicitly, with 8 being View.GONE and 0
     * View.VISIBLE, so the result never depends on an earlier call. Texts of hidden rows are left
     * as inflated. Rows shown per topic: one for 1, 2, 3, 5 and 8; two for 6 and 10; three for 7
     * and 9; four for 4.
     */
    private void showHelpInfo(int num) {
        switch (num) {
            // Topics 1 to 3 reuse the bar-title string as the question text, and take the answer
            // from the matching "_ask" string.
            case 1:
                setBarTitle(R.string.new_help_title_one_item_1);
                this.askLayout2.setVisibility(8);
                this.askLayout3.setVisibility(8);
                this.askLayout4.setVisibility(8);
                this.tvAsk1.setText(R.string.new_help_title_one_item_1);
                this.tvAnswer1.setText(R.string.new_help_title_one_item_1_ask);
                break;
            case 2:
                setBarTitle(R.string.new_help_title_one_item_2);
                this.askLayout2.setVisibility(8);
                this.askLayout3.setVisibility(8);
                this.askLayout4.setVisibility(8);
                this.tvAsk1.setText(R.string.new_help_title_one_item_2);
                this.tvAnswer1.setText(R.string.new_help_title_one_item_2_ask);
                break;
            case 3:
                setBarTitle(R.string.new_help_title_one_item_3);
                this.askLayout2.setVisibility(8);
                this.askLayout3.setVisibility(8);
                this.askLayout4.setVisibility(8);
                this.tvAsk1.setText(R.string.new_help_title_one_item_3);
                this.tvAnswer1.setText(R.string.new_help_title_one_item_3_ask);
                break;
            // Topic 4 is the only case that fills all four rows, so it is the only one that shows
            // row 4.
            case 4:
                setBarTitle(R.string.new_help_title_two_item_1);
                this.askLayout2.setVisibility(0);
                this.askLayout3.setVisibility(0);
                this.askLayout4.setVisibility(0);
                this.tvAsk1.setText(R.string.new_help_title_two_item_1_problem_1);
                this.tvAnswer1.setText(R.string.new_help_title_two_item_1_ask_1);
                this.tvAsk2.setText(R.string.new_help_title_two_item_1_problem_2);
                this.tvAnswer2.setText(R.string.new_help_title_two_item_1_ask_2);
                this.tvAsk3.setText(R.string.new_help_title_two_item_1_problem_3);
                this.tvAnswer3.setText(R.string.new_help_title_two_item_1_ask_3);
                this.tvAsk4.setText(R.string.new_help_title_two_item_1_problem_4);
                this.tvAnswer4.setText(R.string.new_help_title_two_item_1_ask_4);
                break;
            case 5:
                setBarTitle(R.string.new_help_title_two_item_2);
                this.askLayout2.setVisibility(8);
                this.askLayout3.setVisibility(8);
                this.askLayout4.setVisibility(8);
                this.tvAsk1.setText(R.string.new_help_title_two_item_2_problem_1);
                this.tvAnswer1.setText(R.string.new_help_title_two_item_2_ask_1);
                break;
            case 6:
                setBarTitle(R.string.new_help_title_thr_item_1);
                this.askLayout2.setVisibility(0);
                this.askLayout3.setVisibility(8);
                this.askLayout4.setVisibility(8);
                this.tvAsk1.setText(R.string.new_help_title_thr_item_1_problem_1);
                this.tvAnswer1.setText(R.string.new_help_title_thr_item_1_ask_1);
                this.tvAsk2.setText(R.string.new_help_title_thr_item_1_problem_2);
                this.tvAnswer2.setText(R.string.new_help_title_thr_item_1_ask_2);
                break;
            // For example, topic 7 keeps rows 2 and 3 visible and hides row 4, then fills three
            // question-and-answer pairs.
            case 7:
                setBarTitle(R.string.new_help_title_thr_item_2);
                this.askLayout2.setVisibility(0);
                this.askLayout3.setVisibility(0);
                this.askLayout4.setVisibility(8);
                this.tvAsk1.setText(R.string.new_help_title_thr_item_2_problem_1);
                this.tvAnswer1.setText(R.string.new_help_title_thr_item_2_ask_1);
                this.tvAsk2.setText(R.string.new_help_title_thr_item_2_problem_2);
                this.tvAnswer2.setText(R.string.new_help_title_thr_item_2_ask_2);
                this.tvAsk3.setText(R.string.new_help_title_thr_item_2_problem_3);
                this.tvAnswer3.setText(R.string.new_help_title_thr_item_2_ask_3);
                break;
            case 8:
                setBarTitle(R.string.new_help_title_thr_item_3);
                this.askLayout2.setVisibility(8);
                this.askLayout3.setVisibility(8);
                this.askLayout4.setVisibility(8);
                this.tvAsk1.setText(R.string.new_help_title_thr_item_3_problem_1);
                this.tvAnswer1.setText(R.string.new_help_title_thr_item_3_ask_1);
                break;
            case 9:
                setBarTitle(R.string.new_help_title_four_item_1);
                this.askLayout2.setVisibility(0);
                this.askLayout3.setVisibility(0);
                this.askLayout4.setVisibility(8);
                this.tvAsk1.setText(R.string.new_help_title_four_item_1_problem_1);
                this.tvAnswer1.setText(R.string.new_help_title_four_item_1_ask_1);
                this.tvAsk2.setText(R.string.new_help_title_four_item_1_problem_2);
                this.tvAnswer2.setText(R.string.new_help_title_four_item_1_ask_2);
                this.tvAsk3.setText(R.string.new_help_title_four_item_1_problem_3);
                this.tvAnswer3.setText(R.string.new_help_title_four_item_1_ask_3);
                break;
            // 10 is the highest topic handled. HelpCenterActivity sends 1 to 10, and any other
            // value, including the default 0, matches no case.
            case 10:
                setBarTitle(R.string.new_help_title_four_item_2);
                this.askLayout2.setVisibility(0);
                this.askLayout3.setVisibility(8);
                this.askLayout4.setVisibility(8);
                this.tvAsk1.setText(R.string.new_help_title_four_item_2_problem_1);
                this.tvAnswer1.setText(R.string.new_help_title_four_item_2_ask_1);
                this.tvAsk2.setText(R.string.new_help_title_four_item_2_problem_2);
                this.tvAnswer2.setText(R.string.new_help_title_four_item_2_ask_2);
                break;
        }
    }

    private void initViews() {
        // The default 0 matches no case in showHelpInfo, so a launch without the extra shows the
        // bare layout with no bar title.
        this.helpInfoNum = this.getIntent().getIntExtra("HelpinfoNum", 0);
        // askLayout1 is bound but never changed, so row 1 stays visible for every topic.
        this.askLayout1 = (RelativeLayout) this.findViewById(R.id.rlAsk1);
        this.askLayout2 = (RelativeLayout) this.findViewById(R.id.rlAsk2);
        this.askLayout3 = (RelativeLayout) this.findViewById(R.id.rlAsk3);
        this.askLayout4 = (RelativeLayout) this.findViewById(R.id.rlAsk4);
        this.tvAsk1 = (TextView) this.findViewById(R.id.tvHelpInfoASK1);
        this.tvAnswer1 = (TextView) this.findViewById(R.id.tvHelpInfoAnswer1);
        this.tvAsk2 = (TextView) this.findViewById(R.id.tvHelpInfoASK2);
        this.tvAnswer2 = (TextView) this.findViewById(R.id.tvHelpInfoAnswer2);
        this.tvAsk3 = (TextView) this.findViewById(R.id.tvHelpInfoASK3);
        this.tvAnswer3 = (TextView) this.findViewById(R.id.tvHelpInfoAnswer3);
        this.tvAsk4 = (TextView) this.findViewById(R.id.tvHelpInfoASK4);
        this.tvAnswer4 = (TextView) this.findViewById(R.id.tvHelpInfoAnswer4);
        // Both the back image button and its enclosing layout finish the activity, so either part
        // of the bar's back area closes the topic page.
        this.findViewById(R.id.bar_left_imgBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                HelpInfoExplainActivity.this.finish();
            }
        });
        this.findViewById(R.id.rlBtnLeft).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpInfoExplainActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews binds views. showHelpInfo runs after
        // initViews because it uses both the bound views and helpInfoNum.
        setContentView(R.layout.helpcenter_explain_activity_lpcam);
        initViews();
        showHelpInfo(this.helpInfoNum);
        ActivityStack.getInstance().addActivity(this);
    }
}
