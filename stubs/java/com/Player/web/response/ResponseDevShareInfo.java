/* Stand-in for the vendor cloud SDK: reply carrying the shares of the account's devices. */
package com.Player.web.response;

import java.util.List;

public class ResponseDevShareInfo extends ResponseCommon {
    public Body b;

    public static class Body {
        public List<DevShareInfo> share_list;
    }
}
