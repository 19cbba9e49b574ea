/*
 * Handles requests that WeChat delivers through the ShareSDK handler base class. A get-message
 * request relaunches this app through its own launch intent, and a show-message request carrying
 * an app-extension object toasts that object's extInfo text.
 */
package com.bravetec.camv.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity
{
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg)
	{
		if (msg != null)
		{
			Intent iLaunchMyself = getPackageManager()
					.getLaunchIntentForPackage(getPackageName());
			startActivity(iLaunchMyself);
		}
	}

	 @Override
	public void onShowMessageFromWXReq(WXMediaMessage msg)
	{
		if (msg != null)
		{
			WXMediaMessage.IMediaObject obj = msg.mediaObject;
			// Other media object types are ignored, so only app-extension payloads produce a
			// toast.
			if (obj != null && (obj instanceof WXAppExtendObject))
			{
				WXAppExtendObject appdata = (WXAppExtendObject) obj;
				Toast.makeText(WXEntryActivity.this, appdata.extInfo, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}
