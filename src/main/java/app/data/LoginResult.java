/*
 * Parses a login reply: after the base class handles the text, a RET_OK body fills loginId, userId
 * and ttl from cookie.
 */
package app.data;

import app.http.HttpResult;

//登录结果
public class LoginResult extends HttpResult{

    public String loginId = "";
    public String userId = "";
    public String ttl = "";

    //远程命令返回值
    @Override
    public void onText(String value) {
        super.onText(value);
        try {
            if(body.equals("RET_OK")) {
            loginId = getJsonString(cookie, "id");
            userId = getJsonString(cookie, "userId");
            ttl = getJsonString(cookie, "ttl");
        }
        }catch (Exception ex){
            body="FORMAT_ERROR";//JSON格式错误
        }finally {
            // Runs on success and on failure, so cookie is null after every onText call.
            cookie = null;//解析完毕后清空
        }
    }

}
