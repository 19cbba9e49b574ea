/*
 * Starts a best-server lookup in onCreate with serverHandler as the reply target and never sets a
 * layout of its own. When the reply has what 62, it builds the product-page URL from the server's
 * pay address and port and opens Web_Activity. It finishes on any message.
 */
package com.bravetec.camv.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.Player.web.response.ResponseServer;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.ixrelor.activity.main.Web_Activity;

/**
 * The cloud video service: asks the cloud for its pay server and opens the shop's product page
 * there in Web_Activity, for the device in the extras (dev_uid, dev_nickname) or, from the Mine
 * tab, for none.
 */
public class BindingCloudActivity extends Activity {

    @SuppressLint("HandlerLeak")
    private final Handler serverHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 62) {
                ResponseServer server = (ResponseServer) msg.obj;
                // Opened without extras, the uid and device name fall back to empty strings.
                Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
                String uid = extras.getString("dev_uid", "");
                String name = extras.getString("dev_nickname", "");
                Bundle bundle = new Bundle();
                // The user is encoded but keeps "@" as is (a user "a b@x" becomes "a%20b@x"), the
                // device name is fully encoded, and the uid goes in unchanged.
                bundle.putString("urlStr", "http://" + server.b.pay_ip + ":" + server.b.pay_port
                        + "/shopping/product.html?uid=" + uid + "&user=" + Uri.encode(NewMultiViewActivity.currentUsername, "@")
                        + "&devname=" + Uri.encode(name));
                bundle.putString("uid", uid);
                bundle.putString("user", NewMultiViewActivity.currentUsername);
                bundle.putString("devname", name);
                startActivity(new Intent(BindingCloudActivity.this, Web_Activity.class).putExtras(bundle));
            }
            // Runs for every message, so a failed lookup also closes the screen.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountHelper.getBestServer(this, serverHandler);
    }
}
