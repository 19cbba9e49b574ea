/*
 * Builds the account and push-device requests for the API server and hands each one to
 * NetRequest.sendJsonRequest, which sends it on a worker thread. Each method forms an http URL
 * from the ApiHost setting, fills a JSONObject body and posts it. loginUser tags its reply with
 * LOGIN_CODE so the caller's callback can recognise it. unbindDevice and bindDevice tag theirs
 * with DEVICE_CODE and pass a null callback, so the handler has nothing to deliver their results
 * to. The only state the methods share is the stored setting.
 */
package app.data;

import com.ixrelor.activity.main.Base_Activity;

import app.prefs.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;

//设备消息接口
public class DeviceApi {

    /**
     * Request ids passed to sendJsonRequest and returned as the requestId of onResponse.
     * NetRequest declares the same values as CODE_DEVICE_ACTION and CODE_LOGIN.
     */
    public static final int DEVICE_CODE = 5000;
    public static final int LOGIN_CODE = 5001;

    // API server: the "ApiHost" setting (host[:port]), api-server.example by default
    private static String apiHost() {
        return PreferenceStore.getInstance().getString("ApiHost", "api-server.example");
    }
    /************************************************************************************************
     * 用户登录
     ***********************************************************************************************************/
    public static synchronized void loginUser(final Base_Activity activity, final NetCallback callback, final String email, final String password) {
        // The loading indicator is shown only when an activity is given, and nothing in this class
        // hides it again.
        if (activity != null) {
            activity.showLoadingCancellable("","");
        }
        // 1. 创建协定地址
        String remote = String.format("http://%s/api/users/login", apiHost());
        // 2. 创建JSON封装
        JSONObject json = new JSONObject();
        try {
            json.put("realm", "sample-realm");
            // A null email or password throws inside this try and the exception is swallowed, so
            // the body goes out without the remaining fields.
            json.put("email", email.trim());
            json.put("password", password.trim());
        }catch (Exception ex) {
        }
        // 3. 发送服务器请求
        NetRequest.sendJsonRequest(LOGIN_CODE, callback, remote,
                NetRequest.METHOD_POST, json, false,null);
    }
    /************************************************************************************************
     * 设备推送注销
     ***********************************************************************************************************/
    public static synchronized void unbindDevice(final Base_Activity activity, final NetCallback callback,final String device,final String registration_id) {
        // 1. 创建协定地址
        String remote = String.format("http://%s/api/Devices/%s/unbind-push-device/", apiHost(), device);
        // 2. 创建JSON封装
        JSONObject json = new JSONObject();
        // The registration id is wrapped in a one-element array under data, giving a body like
        // {"data":["<id>"]}.
        JSONArray body = new JSONArray();
        try {
            body.put(registration_id);
            json.put("data",body);
        } catch (Exception ex) {
        }
        // 3. 发送服务器请求
        NetRequest.sendJsonRequest(DEVICE_CODE, null, remote,
                NetRequest.METHOD_POST, json, false,null);
    }
    /************************************************************************************************
     * 设备推送绑定
     ***********************************************************************************************************/
    public static synchronized void bindDevice(final Base_Activity activity, final NetCallback callback,final String device,final String registration_id) {
        // 1. 创建协定地址
        String remote = String.format("%s%s/bind-push-device/",
                "http://" + apiHost() + "/api/Devices/",device);
        // 2. 创建JSON封装
        JSONObject json = new JSONObject();
        try {
            json.put("device_type","0");
            json.put("registration_id", registration_id);
            json.put("app_id", "YOUR_APP_ID");
        } catch (Exception ex) {
        }
        // 3. 发送服务器请求
        NetRequest.sendJsonRequest(DEVICE_CODE, null, remote,
                NetRequest.METHOD_POST, json, false,null);
    }

}
