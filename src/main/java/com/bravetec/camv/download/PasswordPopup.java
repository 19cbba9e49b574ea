/*
 * Asks for a password in a full-window popup whose panel slides up from the bottom. OK reads the
 * EditText, stores the text and passes it to OnPasswordListener.onPasswordEntered, then hides the
 * panel, while Cancel only hides it. setPassword pre-fills the field. PasswordPopupBuilder
 * supplies the context and listener, and build() inflates the layout at once.
 */
package com.bravetec.camv.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bravetec.camv.R;

public class PasswordPopup extends PopupWindow implements View.OnClickListener {
    private OnPasswordListener listener;
    private View rootView;
    private View containerView;
    private int bgColor;
    private int textColor;
    /**
     * Holds the text from the last OK tap; it is empty until then.
     */
    private String password;
    private Context context;
    private EditText passwordInput;
    private RelativeLayout cancelButton;
    private RelativeLayout okButton;

    /**
     * initView runs inside the constructor, so the password field and both buttons exist as soon
     * as build() returns.
     */
    public PasswordPopup(PasswordPopupBuilder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
        this.bgColor = builder.bgColor;
        this.textColor = builder.textColor;
        this.initView();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_liveview_restore, null);
        containerView = rootView.findViewById(R.id.container_picker);
        setTouchable(true);
        // Focus is needed for the EditText to receive keyboard input while the popup is shown.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.FadeInPopWin);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // The three view ids must exist in the layout, or the click listener setup below throws
        // NullPointerException.
        passwordInput = (EditText) rootView.findViewById(R.id.etRestoreNewPwd);
        cancelButton = (RelativeLayout) rootView.findViewById(R.id.rlCancel);
        okButton = (RelativeLayout) rootView.findViewById(R.id.rlOk);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get the edited password
                password = passwordInput.getText().toString();
                // The listener gets the text exactly as typed, which may be empty, and it must be
                // non-null. hide runs after the callback returns.
                listener.onPasswordEntered(password);
                hide();
            }
        });

    }

    public interface OnPasswordListener {
        void onPasswordEntered(String password);

    }

    /**
     * Pre-fills the field and puts the cursor after the last character. For "abc" the selection
     * goes to index 3, so typing appends.
     */
    public void setPassword(String newPassword) {
        this.passwordInput.setText(newPassword);
        this.passwordInput.setSelection(this.passwordInput.length());

    }

    public void show(Activity activity) {
        if (activity != null) {
            TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            // Anchored to the activity's decor view at the bottom. The panel starts one own height
            // below its place and slides up over 400 ms. A null activity does nothing.
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            trans.setDuration(400);
            trans.setInterpolator(new AccelerateDecelerateInterpolator());
            containerView.startAnimation(trans);
        }
    }

    public void show(View view) {
        if (view != null) {
            TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            // Same as show(Activity), but the popup uses the window of the given view.
            showAtLocation(view, Gravity.BOTTOM, 0, 0);
            trans.setDuration(400);
            trans.setInterpolator(new AccelerateDecelerateInterpolator());
            containerView.startAnimation(trans);
        }
    }

    public void hide() {
        // Slides the panel down by its own height with an accelerating curve over 400 ms.
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        trans.setDuration(400);
        trans.setInterpolator(new AccelerateInterpolator());
        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissing only at the animation end keeps the window open while the panel
                // leaves.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        containerView.startAnimation(trans);
    }


    /**
     * Holds the context and listener. The colors default to black and are copied into the popup,
     * where they are not read.
     */
    public static class PasswordPopupBuilder {
        private Context context;
        private OnPasswordListener listener;
        private int textColor = Color.parseColor("#000000");
        private int bgColor = Color.parseColor("#000000");

        public PasswordPopupBuilder(Context context, OnPasswordListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public PasswordPopupBuilder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public PasswordPopupBuilder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public PasswordPopup build() {
            return new PasswordPopup(this);
        }
    }

}
