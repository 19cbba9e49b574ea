package app.http;

import app.data.NetCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http 傳輸回傳值
 *
 */
public class HttpResult
{
    //接收之內容
    public String body = ""; ///< 接收之內容
    //Http Header Set-Cookie
    public String cookie = ""; ///< Http Header Set-Cookie
    //callback
    public NetCallback callback = null; ///< callback
    //接收到的code
    public int resultCode = 0; ///< 接收到的code

    //文字回應: 有內容時 body 為 RET_OK, 內容放入 cookie 待解析
    public void onText(String value)
    {
        cookie = value;
        body = value != null && value.length() > 0 ? "RET_OK" : "";
    }

    //取出 JSON 文字中 key 的值
    protected static String getJsonString(String json, String key) throws JSONException
    {
        return new JSONObject(json).getString(key);
    }

}//end class
