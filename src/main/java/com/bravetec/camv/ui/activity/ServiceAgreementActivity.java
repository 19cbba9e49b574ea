/*
 * Displays the service agreement under a titled bar; both back controls close the screen, and the
 * activity registers itself with the shared ActivityStack.
 */
package com.bravetec.camv.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;

public class ServiceAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_agreement_layout);

        setBarTitle(R.string.Service_Agreement_title);
        int rlBtnLeftId =R.id.rlBtnLeft;
        int barLeftBtnId = R.id.bar_left_imgBtn;
        // The row and the image button in the bar get the same close handler, so a tap on either
        // area finishes the activity.
        findViewById(rlBtnLeftId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(barLeftBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ActivityStack.getInstance().addActivity(this);
    }
}
