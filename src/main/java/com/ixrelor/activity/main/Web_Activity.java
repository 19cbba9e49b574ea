/*
 * Hosts a WebView for shop and payment pages as a standalone activity rather than a Base_Activity.
 * onCreate sets up the views and the WebView, then loads the URL and stores the payment parameters
 * from the intent extras. The right button asks AccountHelper.getBestServer to reply through
 * payHandler, which builds an order URL from those stored parameters and opens Web_Activity2.
 * Loads of two payment URI schemes go to external apps. The back button and back key step through
 * WebView history except on a product page, where they leave.
 */
package com.ixrelor.activity.main;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

import com.Player.web.response.ResponseServer;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.AccountHelper;

import java.util.Map;

public class Web_Activity extends FragmentActivity implements View.OnClickListener {
	public static final String EXTRA_URL = "url";

	private WebView webView = null;
	private ProgressBar progressBar = null;
	private RelativeLayout leftButtonLayout;
	private ImageButton leftImageButton;
	private RelativeLayout rightButtonLayout;
	private TextView rightTextView;
	private String urlStr;
	private int payType;
	private String userId;
	private String appId;
	private String userName;
	private int channelId;
	private int languageId;
	private String accessKey;
	private String deviceName;
	/**
	 * Read from webView.canGoBack on each back press and reset after goBack; while it is true,
	 * shouldOverrideUrlLoading finishes the activity instead of handling the URL.
	 */
	private boolean canGoBack = false;

	@SuppressLint("HandlerLeak")
	public Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 62 carries a ResponseServer; its pay_ip and pay_port are joined as "ip:port"
			// and put before the order page path.
			if (msg.what == 62) {
				ResponseServer responseServer = (ResponseServer) msg.obj;
				String payAddress = responseServer.b.pay_ip + ":" + responseServer.b.pay_port;
				System.out.println("payAddress: " + payAddress + "");
				if (payAddress != null) {
					// String parameters are escaped with Uri.encode, while pt, channel and lang
					// are added as plain numbers; a userId of "a b" becomes uid=a%20b. The result
					// returns under request code 5.
					String shopUrl = payAddress + "/shopping/order.html" + "?pt=" + payType + "&uid=" + Uri.encode(userId) + "&appid=" + Uri.encode(appId) + "&user=" + Uri.encode(userName) + "&channel=" + channelId + "&lang=" + languageId + "&acckey=" + Uri.encode(accessKey) + "&devname=" + Uri.encode(deviceName);
					Bundle bundle = new Bundle();
					bundle.putString("urlStr", shopUrl);
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), Web_Activity2.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 5);
				}
			}
		}
	};

	/**
	 * True when some installed app resolves an ACTION_VIEW intent for this scheme URI; nothing is
	 * started here.
	 */
	private boolean isAlipayInstalled() {
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = it.resolveActivity(getApplicationContext().getPackageManager());
		return componentName != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run first, because loading the URL needs webView.
		initViews();
		loadUrlFromIntent();
	}

	private void loadUrlFromIntent() {
		Bundle bundle = this.getIntent().getExtras();
		// Without extras every field keeps its default (null strings, 0 ints); an absent int key
		// also reads as 0.
		if (bundle != null) {
			urlStr = bundle.getString("urlStr");
			payType = bundle.getInt("pt");
			userId = bundle.getString("uid");
			appId = bundle.getString("appid");
			userName = bundle.getString("user");
			channelId = bundle.getInt("channel");
			languageId = bundle.getInt("lang");
			accessKey = bundle.getString("acckey");
			deviceName = bundle.getString("devname");
		}
		System.out.println("payAddress urlStr 111  urlStr = " + urlStr + "version: " + Build.VERSION.SDK_INT);
		webView.loadUrl(urlStr);
	}

	private void initViews() {
		setContentView(R.layout.activity_web);
		webView = (WebView) findViewById(R.id.webView1);
		leftButtonLayout = (RelativeLayout) findViewById(R.id.rlBtnLeft);
		leftButtonLayout.setOnClickListener(this);
		leftImageButton = (ImageButton) findViewById(R.id.bar_left_imgBtn);
		leftImageButton.setOnClickListener(this);
		rightButtonLayout = (RelativeLayout) findViewById(R.id.rlBtnRight);
		rightButtonLayout.setVisibility(View.VISIBLE);
		rightButtonLayout.setOnClickListener(this);
		rightTextView = (TextView) findViewById(R.id.right_tvText);
		rightTextView.setOnClickListener(this);

		// WebView配置
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The default user agent becomes "<default>_<suffix>".
		String userAgentString = new StringBuilder(webView.getSettings().getUserAgentString()).append("_").append(AppStorage.getUserAgentSuffix()).toString();
		webView.getSettings().setUserAgentString(userAgentString);
		// 设置缓存最大容量
		webView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024); // 10m
		// 设置缓存路径
		webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
		// 开启缓存功能
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		// 开启JavaScript支持
		webView.getSettings().setJavaScriptEnabled(true);
		// Replaces the LOAD_NO_CACHE set above; only the last setCacheMode call takes effect.
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 支持缓存，离线加载
		webView.getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			System.out.println("onReceivedSslError onReceivedError error:");
			// From API 21, HTTPS pages may not load HTTP subresources.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		// 隐藏缩放控件
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			webView.getSettings().setDisplayZoomControls(false);
		}

		// Web相关事件处理
		initWebViewClient();
		// Js弹窗支持
		initWebChromeClient();
	}

	private void initWebChromeClient() {
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				showAlert(getString(R.string.tex_alart), message, getString(R.string.gyh_DN_confirm), new DialogCallback() {
					@Override
					public void onResult(int action, Object param) {
						result.confirm();
					}
				}, null);
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				// Action 1 cancels and action 0 confirms, which the page's JavaScript confirm sees
				// as false or true.
				showConfirm(getString(R.string.tex_alart), message, getString(R.string.gyh_DN_cancel), getString(R.string.gyh_DN_confirm), new DialogCallback() {
					@Override
					public void onResult(int action, Object param) {
						if (action == 1) {
							result.cancel();
						} else if (action == 0) {
							result.confirm();
						}
					}
				}, null);
				return true;
			}
		});
	}

	private void initWebViewClient() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 0.事件预处理
				if (url != null && url.startsWith("xxx")) {
					// 1.准备参数
					String param_string = null;
					if (url.indexOf("?") != -1) {
						param_string = url.substring(url.indexOf("?") + 1);
					} else {
						return;
					}
					Map<?, ?> params = null;
					try {
						params = FileUtil.parseQuery(param_string);
						String action = (String) params.get("action");

					} catch (Exception ex) {
					}

				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, and mixed content is set to stay
				// disallowed.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
				}
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String uri) {
				System.out.println("ShopListAddressHY uri:" + uri + ",ret: " + canGoBack);
				boolean ret = false;
				if (!canGoBack) {
					// A finishing activity starts nothing and lets the load go ahead.
					if (isFinishing()) {
						return ret;
					}
					if (uri.startsWith("alipays://platformapi")) {

						// 判断是否安装支付宝
						if (isAlipayInstalled()) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
							startActivity(intent);
							ret = true;
						} else {
							Toast.makeText(Web_Activity.this, Web_Activity.this.getText(R.string.Please_install_Alipay).toString(), Toast.LENGTH_SHORT).show();
							ret = true;
						}
					} else if (uri.startsWith("weixin://wap/pay?")) {
						Platform deviceWeChat = ShareSDK.getPlatform(Wechat.NAME);
						if (deviceWeChat != null) {
							if (deviceWeChat.isClientValid()) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
								startActivity(intent);
								ret = true;
							} else {
								Toast.makeText(Web_Activity.this, Web_Activity.this.getText(R.string.Please_install_WeChat).toString(), Toast.LENGTH_SHORT).show();
								ret = true;
							}
						}
					}
				} else {
					Web_Activity.this.finish();
				}
				return ret;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlBtnLeft:
			case R.id.bar_left_imgBtn:
				// Goes back in history unless there is no history or the current entry's original
				// URL contains "/shopping/product.html"; in those cases the activity finishes.
				canGoBack = webView.canGoBack();
				WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
				String strOriginal = mWebBackForwardList.getCurrentItem() == null ? "" : mWebBackForwardList.getCurrentItem().getOriginalUrl();
				System.out.println("ShopListAddressHY onClick ret = " + canGoBack + "originalUrl: " + strOriginal);
				System.out.println("ShopListAddressHY onClick ret = " + canGoBack + "urlStralUrl: " + urlStr);
				if (canGoBack && strOriginal.indexOf("/shopping/product.html") < 0) {
					webView.goBack(); // goBack()表示返回WebView的上一页面
					canGoBack = false;
				} else {
					finish(); // 结束退出程序
				}
				break;
			case R.id.rlBtnRight:
			case R.id.right_tvText:
				// The reply arrives later on payHandler as message 62.
				AccountHelper.getBestServer(this, payHandler);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same rule as the title back button, but when it can't go back the key falls to the
			// default handling and canGoBack keeps the value read here.
			canGoBack = webView.canGoBack();
			WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
			String strOriginal = mWebBackForwardList.getCurrentItem() == null ? "" : mWebBackForwardList.getCurrentItem().getOriginalUrl();
			System.out.println("ShopListAddressHY 11 keyCode:" + keyCode + ",ret: " + canGoBack);

			if (canGoBack && !strOriginal.contains("/shopping/product.html")) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
				canGoBack = false;
				return true;
			} else {
				System.out.println("ShopListAddressHY 33 keyCode:" + keyCode);
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Same as Base_Activity's helpers; this class does not extend it, so it passes itself as the
	 * dialog context.
	 */
	public void showAlert(String message, String title, String ok_text, DialogCallback callback, Object param) {
		MessageDialog dialog = new MessageDialog(this, message, title, ok_text, callback, param);
		dialog.show();
	}

	public void showConfirm(String message, String title, String ok_text, String cancel_text, DialogCallback callback, Object param) {
		SelectMessageDialog dialog = new SelectMessageDialog(this, message, title, ok_text, cancel_text, callback, param);
		dialog.show();
	}
}
