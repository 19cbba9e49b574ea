package app.http;

import app.data.NetCallback;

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

}//end class
