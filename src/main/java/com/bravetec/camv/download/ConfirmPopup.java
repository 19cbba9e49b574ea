/*
 * Shows a yes/no confirmation as a popup that fills the window, with a panel that slides up from
 * the bottom. The OK button calls OnConfirmListener.onConfirm and then hides the popup, while
 * Cancel only hides it. The message can be changed through the public messageText view or through
 * showIdConflict. The popup is built through ConfirmPopupBuilder, and build() inflates the layout
 * at once, so the context and listener must be valid before build() is called.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetec.camv.R;

public class ConfirmPopup extends PopupWindow implements View.OnClickListener {
    private OnConfirmListener listener;
    private View rootView;
    private View containerView;
    private int bgColor;
    private int textColor;
    private Context context;
    private RelativeLayout cancelButton;
    private RelativeLayout okButton;
    /**
     * Public so callers can set any message directly; showIdConflict writes the same view, and
     * nothing in this class resets it between shows.
     */
    public TextView messageText;

    /**
     * The colors are copied from the builder, but the view set up in initView does not read them.
     */
    public ConfirmPopup(ConfirmPopupBuilder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
        this.bgColor = builder.bgColor;
        this.textColor = builder.textColor;
        this.initView();
    }

    @Override
    public void onClick(View v) {
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_clear_restore, null);
        containerView = rootView.findViewById(R.id.container_picker);
        setTouchable(true);
        setFocusable(true);
        // A non-null background is what lets a focusable PopupWindow close itself on the back key;
        // closing that way calls dismiss directly, so hide's slide-out animation does not run.
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(rootView);
        // The popup covers the whole window; only containerView, the panel inside the root, is
        // animated.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        cancelButton = (RelativeLayout) rootView.findViewById(R.id.rlCancel);
        okButton = (RelativeLayout) rootView.findViewById(R.id.rlOk);

        messageText = (TextView) rootView.findViewById(R.id.textid);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled for the 400 ms slide-out, so a second tap cannot call
                // onConfirm again; hide re-enables it once the animation ends. The listener must
                // be non-null, or this tap throws.
                okButton.setEnabled(false);
                listener.onConfirm();
                hide();
            }
        });

    }

    public interface OnConfirmListener {
        void onConfirm();

    }

    public void hide() {
        // Moves the panel from its own position down by one full panel height (Y from 0 to 1 × own
        // height), which takes it off the bottom of the screen.
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        trans.setDuration(400);
        trans.setInterpolator(new AccelerateInterpolator());
        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // dismiss waits for the animation end; calling it straight away would remove the
                // window before the slide could be seen.
                dismiss();
                // Re-enabling here means a popup that is shown again accepts OK taps. This also
                // runs after a Cancel, where the button was never disabled.
                okButton.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        containerView.startAnimation(trans);
    }

    public void show(Activity activity) {
        if (activity != null) {
            // Starts one panel height below its place (Y from 1 to 0) and slides up to rest; a
            // null activity shows nothing.
            TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            // The window is shown before the animation starts, anchored to the activity's decor
            // view at the bottom with no offset.
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            trans.setDuration(400);
            trans.setInterpolator(new AccelerateDecelerateInterpolator());
            containerView.startAnimation(trans);
        }
    }

    public void showIdConflict() {
        // Only swaps the text; the change stays for every later show of this instance.
        this.messageText.setText(R.string.error_id_conflict);
    }


    /**
     * Same slide-up as show(Activity), but the popup uses the window that the given view belongs
     * to; a null view does nothing.
     */
    public void show(View view) {
        if (view != null) {
            TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            showAtLocation(view, Gravity.BOTTOM, 0, 0);
            trans.setDuration(400);
            trans.setInterpolator(new AccelerateDecelerateInterpolator());
            containerView.startAnimation(trans);
        }
    }


    /**
     * Collects the context and listener needed by the popup; both colors default to black when
     * their setters are not called.
     */
    public static class ConfirmPopupBuilder {
        private Context context;
        private ConfirmPopup.OnConfirmListener listener;
        private int textColor = Color.parseColor("#000000");
        private int bgColor = Color.parseColor("#000000");

        public ConfirmPopupBuilder(Context context, ConfirmPopup.OnConfirmListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public ConfirmPopupBuilder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public ConfirmPopupBuilder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public ConfirmPopup build() {
            return new ConfirmPopup(this);
        }
    }

}
