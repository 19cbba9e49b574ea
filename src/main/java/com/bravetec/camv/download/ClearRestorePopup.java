/*
 * Shows a full-window confirmation popup whose inner container slides up from the bottom and
 * slides back down before the popup is dismissed. A Builder collects the context, a
 * ConfirmListener and two colors, and the constructor inflates the layout and wires the cancel and
 * OK areas. OK reports onConfirm and then hides, while cancel only hides. showIdConflictError
 * swaps the hint text while the popup is open.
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

public class ClearRestorePopup extends PopupWindow implements View.OnClickListener {
		
    private Context context;
    private View container;
    private View rootView;
    private RelativeLayout cancelLayout;
    private RelativeLayout okLayout;
    private TextView hintText;
    private ConfirmListener confirmListener;
    private int topColor,  bottomColor;
    
    /**
     * Both colors default to opaque black until setTextColor or setBackColor changes them; each
     * setter returns the builder so calls can be chained.
     */
    public static class Builder {
        private Context context;
        private ConfirmListener confirmListener;
        private int color1;
        private int color2;

        public Builder(Context context,ConfirmListener confirmListener) {
        	color1 = Color.parseColor("#000000");
        	color2 = Color.parseColor("#000000");
            this.context = context;
            this.confirmListener = confirmListener;
        }


        public Builder setTextColor(int color) {
            this.color1 = color;
            return this;
        }


        public Builder setBackColor(int color) {
            this.color2 = color;
            return this;
        }


        public ClearRestorePopup build() {
            return new ClearRestorePopup(this);
        }
    }
    
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Copies the builder's fields before initViews, which needs the context to inflate the layout.
     */
    public ClearRestorePopup(Builder builder) {
        this.context = builder.context;
        this.confirmListener = builder.confirmListener;
        this.topColor = builder.color1;
        this.bottomColor = builder.color2;

        initViews();
    }
    

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_clear_restore, null);
        container = rootView.findViewById(R.id.container_picker);
        setTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(rootView);

        // Width and height fill the parent, so the popup covers the whole window behind the
        // sliding container.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        
        cancelLayout = (RelativeLayout) rootView.findViewById(R.id.rlCancel);
        okLayout = (RelativeLayout) rootView.findViewById(R.id.rlOk);
        hintText = (TextView) rootView.findViewById(R.id.textid);
       
        
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	hideWithAnimation();
            }
        });

        // onConfirm runs before the hide animation starts, so the listener is called while the
        // popup stays visible for another 400 ms; confirmListener must be non-null or this click
        // throws.
        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	confirmListener.onConfirm();
            	hideWithAnimation();
            }
        });
        
        
    }

    /**
     * Empty; clicks are handled by the listeners attached in initViews.
     */
    @Override
    public void onClick(View v) {
    }
    
    /**
     * Moves the container from its place to one container height lower over 400 ms with an
     * accelerating curve, and dismisses the popup only in onAnimationEnd, so the slide is seen
     * before the window closes.
     */
    public void hideWithAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, 
                Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(400);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            	ClearRestorePopup.this.dismiss();
            }
        });
        container.startAnimation(animation);
    }
    


    /**
     * A null activity returns without showing anything. The popup is shown first, at the bottom of
     * the decor view, and then the container slides from one container height below up to its
     * place over 400 ms.
     */
    public void showAtBottom(Activity activity) {
        if (activity == null)
            return;


        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, 
                Animation.RELATIVE_TO_SELF, 0);
      
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        animation.setDuration(400);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        container.startAnimation(animation);
    }
    

	/**
	 * Replaces the hint text; it can be called while the popup is showing.
	 */
	public void showIdConflictError() {		
    	hintText.setText(R.string.error_id_conflict);
    }

    /**
     * Same slide-in as the Activity overload, but shown through the given view's window; a null
     * view returns without showing.
     */
    public void showAtBottom(View buttonParent) {
        if (buttonParent == null)
            return;


        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, 
                Animation.RELATIVE_TO_SELF, 0);
   
        showAtLocation(buttonParent, Gravity.BOTTOM, 0, 0);

        animation.setDuration(400);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        container.startAnimation(animation);
    }
}
