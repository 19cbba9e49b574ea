/*
 * Shows a centered dialog whose body text carries two clickable links and whose two buttons report
 * back through a PolicyListener. The constructor stores the title, button labels and cancelable
 * flag, and onCreate builds the views, link spans and window size from them. Every link and button
 * click calls the listener with no null check, so setListener must be called before the dialog is
 * shown.
 */
package com.bravetec.camv.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bravetec.camv.R;

public class PrivacyPolicyDialog extends AlertDialog implements DialogInterface.OnClickListener{
	
	String positiveText;
	String negativeText;
	String message;
	String title;
	
	Context context;
	
	/**
	 * Callbacks for the two links in the body text and the two buttons; none of the click handlers
	 * here dismisses the dialog, so the implementer decides when to close it.
	 */
	public interface PolicyListener {
		void onPolicyClick();
		void onTermsClick();
		void onPositiveClick();
		void onNegativeClick();
	};
	
	PolicyListener listener;
	boolean cancelable;
	boolean autoDismiss = true;
	
	/**
	 * title may be null, in which case tvTitle keeps whatever visibility the layout gives it; the
	 * button labels are applied only later, in onCreate.
	 */
	public PrivacyPolicyDialog(Context context, String title,String positiveText,String negativeText,boolean cancelable) {
		super(context);
		this.context = context;
		this.title = title;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
		this.cancelable = cancelable;
		
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.one_button_privacy_policy_dialog, null);
		TextView t = (TextView)view.findViewById(R.id.tvTitle);
		if(this.title!=null) {
			t.setVisibility(View.VISIBLE);
			t.setText(this.title);
		}
		this.setView(view);

	}
	public void setListener(PolicyListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// onCreate sets the layout again as the content view and looks up every view from it, so
		// the title is applied here a second time.
		setContentView(R.layout.one_button_privacy_policy_dialog);
		System.out.println("title_txt:" + title);
		TextView t = (TextView)this.findViewById(R.id.tvTitle);
		if(title!=null) {
			t.setVisibility(View.VISIBLE);
			t.setText(title);
		}
		
		TextView content_view = (TextView)this.findViewById(R.id.textView1);
		SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(getContext().getText(R.string.Point_V10_title_str_1));
        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            	listener.onPolicyClick();
            }
        };
        
        // Lengths are measured after trim(), so leading or trailing spaces in the string resources
        // are not counted in the offsets; lenTotal is only logged.
        int lenTotal = content_view.getText().toString().trim().length();
        int lenStr1 = context.getText(R.string.Point_V10_title_str_1).toString().trim().length();
        int lenStr2 = context.getText(R.string.Point_V10_title_str_2).toString().trim().length();
        int lenStr3 = context.getText(R.string.Point_V10_title_str_3).toString().trim().length();
        int lenStr4 = context.getText(R.string.Point_V10_title_str_4).toString().trim().length();
        int lenStr5 = context.getText(R.string.Point_V10_title_str_5).toString().trim().length();
        System.out.println("lenTotal: "+lenTotal+",lenStr1:"+lenStr1+",lenStr2："+lenStr2+",lenStr3:"+lenStr3
        		+",lenStr4:"+lenStr4+",lenStr5:"+lenStr5);
        
        // Link ranges are derived from the lengths of the text parts
        spannable.setSpan(clickableSpanPrivacy, 2+lenStr2 , 2+lenStr2+lenStr3 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content_view.setText(spannable);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), 2+lenStr2, 2+lenStr2+lenStr3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpanLicense = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            	listener.onTermsClick();
            }
        };
        // With lenStr2 = 10, lenStr3 = 6, lenStr4 = 3 and lenStr5 = 8, the privacy span covers
        // offsets 12 to 18 and this terms span covers 21 to 29; each blue ForegroundColorSpan uses
        // the same range as its link.
        spannable.setSpan(clickableSpanLicense, 2+lenStr2+lenStr3+lenStr4 , 2+lenStr2+lenStr3+lenStr4+lenStr5 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content_view.setText(spannable);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), 2+lenStr2+lenStr3+lenStr4, 2+lenStr2+lenStr3+lenStr4+lenStr5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the TextView route taps to the ClickableSpans; without it the
        // links would not respond to taps.
        content_view.setMovementMethod(LinkMovementMethod.getInstance());
        
        // This last setText uses the builder after both color spans have been added.
        content_view.setText(spannable);
        
		Button butn = (Button)findViewById(R.id.btnCancel);
		
		butn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				listener.onNegativeClick();
			}
		});
		butn.setText(negativeText);
		Button butnOK = (Button)findViewById(R.id.btnOK);
		butnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onPositiveClick();
			}
		});
		
		butnOK.setText(positiveText);
		
		// The cancelable flag is only used for touches outside the dialog; it is not passed to
		// setCancelable.
		setCanceledOnTouchOutside(cancelable);

		Window window = this.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setGravity(Gravity.CENTER);
		
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// The dialog width is 80% of the display width, for example 864 px on a display 1080 px
		// wide.
		lp.width = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		

		this.getWindow().setAttributes(lp);
	}
	
	/**
	 * Left empty; button clicks go through the View listeners set in onCreate.
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) 
	{
	}
}
