/*
 * Shows the app name, the installed version, fixed version strings and a link to the privacy
 * policy, and runs an update check. Tapping the update text builds a GET URL from the version's
 * first character and the locale's country, then sends it through HttpRequester with this activity
 * as the callback. onResult parses the XML reply for FirmwareVer and Address. It compares the
 * version to the one saved at tap time, then either shows a "no new version" toast or opens a
 * store page. oldVersion is written by the click handler and read in onResult, so a reply is only
 * meaningful after a tap.
 */
package com.bravetec.camv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.PreferenceStore;
import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.utils.HttpRequester;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.Call;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AboutActivity extends BaseActivity implements HttpRequester.ResponseCallback {

    /**
     * Holds the installed version name; the update click reads its text back as the version to
     * compare.
     */
    private TextView versionView;
    /**
     * Set to null at the start of each reply, then filled from the FirmwareVer element.
     */
    private String newVersion;
    private String oldVersion;
    private HttpRequester httpRequest = new HttpRequester();
    /**
     * Filled from the reply's Address element; the store launch does not read it.
     */
    private String downloadPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity_lpcam);
        setBarTitle(R.string.gyh_about_us);


        TextView tvIOTC = (TextView) findViewById(R.id.tvIOTC);
        TextView tvAV = (TextView) findViewById(R.id.tvAV);
        TextView tvName = (TextView) findViewById(R.id.tvName);
        versionView = (TextView) findViewById(R.id.tvVERSION);
        TextView tvPrimaryDark = (TextView) findViewById(R.id.tvPrimaryDark);

        // The callback has to be set before any enqueue so that replies reach onResult.
        httpRequest.setCallback(this);
        findViewById(R.id.bar_left_imgBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
        findViewById(R.id.rlBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
        // Stays empty if the package lookup fails. The update click takes the first character of
        // this text, so it must not be empty.
        String versionName = "";
        try {
            versionName = AboutActivity.this.getPackageManager().getPackageInfo(AboutActivity.this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvIOTC.setText("1.1.0");
        tvAV.setText("1.1.0");
        tvName.setText(getAppName(AboutActivity.this));
        versionView.setText(versionName);
        tvPrimaryDark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutActivity.this,PrivacyPolicyActivity.class));

            }
        });

        findViewById(R.id.tvUpAPK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldVersion = versionView.getText().toString().trim();
                System.out.println("aboutactivity before version:"+oldVersion);
                // Example: "1.2.3" gives "1", which selects edition "release". Any other first
                // character keeps "debug".
                String firstsatate = oldVersion.substring(0, 1);
                System.out.println("aboutactivity after version:"+firstsatate);
                String edition = "debug";
                String area = "inland";
                if (firstsatate.equals("1")) {
                    edition = "release";
                    // In both branches the area becomes "oversea" for any country other than "CN"
                    // and stays "inland" otherwise.
                    if (!AboutActivity.this.getResources().getConfiguration().locale.getCountry().equals("CN")) {
                        area = "oversea";
                    }
                } else {
                    if (!AboutActivity.this.getResources().getConfiguration().locale.getCountry().equals("CN")) {
                        area = "oversea";
                    }
                }

                // The host is a setting, so the check can be pointed at another update server.
                String host = PreferenceStore.getInstance().getString("UpdateHost", "update.vendor.example");
                // Example: a release build outside CN produces a query of
                // area=oversea&edition=release.
                String path = "http://"+host+"/mini/LPcam/upgradeAmeba.php?area="+area+"&edition="+edition;
                // The reply is delivered to onResult, not returned here.
                httpRequest.enqueue(path,"GET");

                System.out.println("aboutactivity url:"+path);
            }
        });

        ActivityStack.getInstance().addActivity(this);

    }

    /**
     * Resolves the application label from its resource id. Any exception is caught and null is
     * returned; this includes the case where the label is a literal, which leaves labelRes at 0.
     */
    private String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }


    @Override
    public void onResult(Call call, Response response, IOException e) {
        System.out.println("aboutactivity e: "+e);
        if (e == null) {
            try {
                String body = response.body().string();
                System.out.println("aboutactivity onHYHttpRequestResult: " + response.request().url() + ", body:" + body);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(body));
                // Walks the document with next() until END_DOCUMENT. After nextText the parser
                // sits on the matching end tag, which has the same name, so the later name checks
                // in the same pass do not match.
                int eventType = XmlPullParser.START_DOCUMENT;
                // Reset here so that a value from an earlier reply cannot be compared against this
                // one.
                newVersion = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if ("upgradeRet".equals(parser.getName())) {
                                String result = parser.nextText();
                                System.out.println("aboutactivity resultCode: "+result);
                            }
                            if ("FirmwareVer".equals(parser.getName())) {
                                // If the reply holds several FirmwareVer elements, the last one
                                // wins.
                                newVersion = parser.nextText();
                                System.out.println("aboutactivity newVersion: "+newVersion);
                            }

                            if ("Address".equals(parser.getName())) {
                                downloadPath = parser.nextText();
                                System.out.println("aboutactivity downloadPath: "+downloadPath);
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = parser.next();
                }
                // A reply with no FirmwareVer element ends the check without any message.
                if (newVersion == null) {
                    return;
                }
                // Uses exact string equality, so any difference opens the store page. Example:
                // installed "1.2.3" and reply "1.2.4" open it, and so does a reply older than the
                // installed version.
                if (newVersion.equals(oldVersion)) {
                    // The toast and the activity launch are posted with runOnUiThread so they run
                    // on the UI thread.
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_newversion), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // A newer version exists: open the app store page
                    AboutActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Uri uri = Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=com.bravetec.camv");
                            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                            startActivity(intent);
                        }

                    });
                }
            } catch (IOException e1) {
                // Read and parse failures are only printed, and the user sees no message.
                e1.printStackTrace();
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
            }
        }
    }
}
