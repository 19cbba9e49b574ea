/*
 * Shows one web page in a WebView, loading the URL from the "urlStr" Intent extra, under a title
 * bar whose left button closes the screen. onCreate first builds and configures the WebView in
 * initViews, which installs a WebViewClient and a WebChromeClient, and only then loads the URL.
 * The WebViewClient drives the progress bar and hands WeChat payment links to the WeChat app. The
 * WebChromeClient turns page alert and confirm calls into the app's own dialogs, and the hardware
 * back key walks the page history before it leaves the activity.
 */
package com.ixrelor.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.dialog.DialogCallback;
import app.dialog.MessageDialog;
import app.dialog.SelectMessageDialog;
import app.prefs.AppStorage;
import app.prefs.FileUtil;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.bravetec.camv.R;

public class Web_Activity2 extends FragmentActivity implements View.OnClickListener {
    private String webUrl;
    private WebView webView = null;
    private ProgressBar progressBar = null;
    public static final String EXTRA_URL = "url";
    private RelativeLayout btnLeftLayout;
    private ImageButton leftImageButton;
    private RelativeLayout btnRightLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before loadUrlFromIntent, because loading uses the webView field that
        // initViews looks up and configures; in the other order that field would still be null.
        initViews();
        loadUrlFromIntent();
    }

    /**
     * 解析Intent
     * payAddress
     */
    private void loadUrlFromIntent() {
        // When the Intent carries no extras, webUrl stays null and loadUrl still runs with it.
        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            webUrl = extras.getString("urlStr");
        }
        System.out.println("payAddress urlStr 111 " + " urlStr = " + webUrl);
        webView.loadUrl(webUrl);
    }

    private void initViews()
    {
        /** 设置内容 */
        setContentView(R.layout.activity_web);
        /** 寻找WebView */
        webView = this.findViewById(R.id.webView1);
        /** 寻找progressBar */
        progressBar = this.findViewById(R.id.progressBar1);


        /** 返回按钮 */
        btnLeftLayout = findViewById(R.id.rlBtnLeft);
        // Both the layout around the back icon and the icon itself get this listener, so a tap on
        // either lands in onClick and finishes the activity.
        btnLeftLayout.setOnClickListener(this);
        leftImageButton = findViewById(R.id.bar_left_imgBtn);
        leftImageButton.setOnClickListener(this);

        /** 右边按钮 */
        btnRightLayout = findViewById(R.id.rlBtnRight);
        btnRightLayout.setOnClickListener(this);
        // The right-hand button is registered but hidden, so it takes no taps while it is GONE.
        btnRightLayout.setVisibility(View.GONE);

        // The app's suffix is joined to the WebView's default user agent with an underscore, so a
        // default of "Mozilla/5.0 (...)" becomes "Mozilla/5.0 (...)_" followed by the suffix, and
        // servers see both parts.
        StringBuilder userAgentBB = new StringBuilder(webView.getSettings().getUserAgentString()).append("_").append(AppStorage.getUserAgentSuffix());
        webView.getSettings().setUserAgentString(userAgentBB.toString());

        /** 设置缓存 */
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10); // 设置缓冲大小，10M
        // Cache files go into the app's private cache directory.
        webView.getSettings().setAppCachePath(this.getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true); // 可以读取文件缓存
        webView.getSettings().setAppCacheEnabled(true);//是否使用缓存

        /** 是否允许运行javascript */
        webView.getSettings().setJavaScriptEnabled(true);
        /** 设置缓存模式 */
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);  // 默认有用网络的时候，走网络，没有网络的时候，在可用时间内使用缓存
        /** 允许HTML5使用localStorage */
        webView.getSettings().setDomStorageEnabled(true);
        /** Android 5.0及以上 混合模式 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            System.out.println("onReceivedSslError onReceivedError error:");
            // HTTPS pages may not load HTTP subresources under this mode.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        /** setDisplayZoomControls 仅仅支持 Android 3.0以上的 */
        if (Build.VERSION.SDK_INT >= 14) {
            // Hides the on-screen zoom buttons that WebView can overlay on the page.
            webView.getSettings().setDisplayZoomControls(false);
        }

        // The clients are set after all settings are applied and before loadUrlFromIntent runs, so
        // the first page load already reports to them.
        initWebViewClient();
        initWebChromeClient();
    }

    private void initWebChromeClient() {
        /** 处理JS的alert和confirm对话框。 */
        webView.setWebChromeClient(new WebChromeClient(){

            // Returning true tells the WebView that the app shows the dialog itself; the page's
            // script stays blocked until result.confirm runs from the dialog callback, whichever
            // button is reported.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                /** 没有交互的简单提示框 */
                showAlertDialog("提示",
                        message,  "確認",
                        new DialogCallback() {
                            @Override
                            public void onResult(int wichButton, Object data) {
                                result.confirm();
                            }
                        }, null);
                return true;
            }

            // Button index 1 answers the page's confirm with false through cancel and index 0
            // answers true through confirm; any other index leaves the result unanswered and the
            // script waiting.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                /** 常用的确定取消提示框 */
                showConfirmDialog("提示",
                        message,"取消", "確認",
                        new DialogCallback() {
                            @Override
                            public void onResult(int wichButton, Object data) {
                                if(wichButton == 1){
                                    result.cancel();
                                }else if( wichButton == 0){
                                    result.confirm();
                                }
                            }
                        }, null);
                return true;
            }

        });
    }


    /**
     * A page start shows the progress bar, and a page finish or a load error hides it again, so a
     * failed load does not leave the bar up. On a certificate error the load is cancelled, so that
     * page is not shown.
     */
    private void initWebViewClient(){
        /** 处理网页加载回调。 */
        webView.setWebViewClient(new WebViewClient() {
            /** 处理网页加载结束。 */
            @Override
            public void onPageFinished(WebView view, String url) {
                /** progressBar */
                progressBar.setVisibility(View.GONE);
            }

            /** 处理网页开始加载。 */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                /** progressBar */
                progressBar.setVisibility(View.VISIBLE);
                if (url != null && url.startsWith("xxx"))
                {
                    if (url.indexOf("?") != -1) {
                        String param = url.substring(url.indexOf("?") + 1);
                        try {
                            String action = FileUtil.parseQuery(param).get("action");

                        } catch (Exception e) {

                        }
                    }
                }
            }

            /** 处理网页加载失败。 */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                /** progressBar */
                progressBar.setVisibility(View.GONE);
            }

            /** https */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                /** Android 5.0及以上 混合模式 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                /** 证书无效时停止加载页面 */
                handler.cancel();
            }

            /** 所有跳转的链接地址都会在此方法中回调 */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("ShopListAddressHY uri:" + url);
                // Once the activity is finishing, no other app is started; returning false lets
                // the WebView handle the URL itself.
                if (Web_Activity2.this.isFinishing()) return false;
                // The Alipay scheme goes to the default WebViewClient behaviour, which returns
                // false, so the WebView keeps that URL too.
                if (url.startsWith("alipays://platformapi")) {    //如果是支付宝的地址
                    return super.shouldOverrideUrlLoading(view, url);
                }else if(url.startsWith("weixin://wap/pay?")){
                    Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                    if (plat != null) {
                        boolean isValid = plat.isClientValid();
                        if (isValid) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } else {
                            // Without a valid WeChat client the user sees a toast and execution
                            // falls through to return false; the same false is returned when
                            // ShareSDK has no WeChat platform.
                            Toast.makeText(
                                    Web_Activity2.this,
                                    getText(R.string.Please_install_WeChat).toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // false means the WebView loads the URL itself, which covers ordinary http and
                // https links.
                return false;
            }

        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.bar_left_imgBtn:
            case R.id.rlBtnLeft:
            {
                this.finish();
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("ShopListAddressHY 11 keyCode:" + keyCode);
        // Back steps through the WebView's history first: after two followed links, the first two
        // presses return to the earlier pages and the third reaches the default handler, which
        // closes the activity.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (webView.canGoBack()) {
                webView.goBack();//返回上个页面
                return true;
            } else {
                System.out.println("ShopListAddressHY 33 keyCode:" + keyCode);
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Used by onJsAlert; the callback and data are passed unchanged to MessageDialog.
     */
    public void showAlertDialog(String title, String content, String buttonOk, DialogCallback callback, Object data){
        MessageDialog messageDialog = new MessageDialog(this, title, content, buttonOk, callback, data);
        messageDialog.show();
    }

    /**
     * Used by onJsConfirm; the cancel and OK labels are passed in that order, and the button index
     * that reaches the callback decides whether the page gets confirm or cancel.
     */
    public void showConfirmDialog(String title, String content, String buttonCancel, String buttonOk, DialogCallback callback, Object data){
        SelectMessageDialog selectMessageDialog = new SelectMessageDialog(this, title, content, buttonCancel, buttonOk, callback, data);
        selectMessageDialog.show();
    }

}
