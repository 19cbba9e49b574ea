/* Stand-in for the vendor cloud SDK: the reply every cloud call posts, h.e being its status code. */
package com.Player.web.response;

import com.Player.web.websocket.Header;
import com.alibaba.fastjson.JSON;

public class ResponseCommon {
    public Header h;

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
