/*
 * Shows the news screen. onCreateView inflates its layout, then initActionBar sets the title and
 * hides the left bar button.
 */
package com.bravetec.camv.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bravetec.camv.R;

public class NewsFragment extends ConfirmDialogFragment {

    private View rootView;
    private ImageButton leftButton; // 左按钮


    /**
     * Must run after rootView is inflated, because it looks up the bar views inside it.
     */
    private void initActionBar() {
        // 初始化 ActionBar
        {
            ((TextView) rootView.findViewById(R.id.bar_text)).setText(R.string.news_str);


            leftButton = (ImageButton) rootView.findViewById(R.id.bar_left_imgBtn);
            leftButton.setVisibility(View.GONE);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.set_fragment_news_lpcam, container, false);

        initActionBar();
        return rootView;
    }
}
