/* Stand-in for the vendor cloud SDK: reply carrying the account's device nodes. */
package com.Player.web.response;

import java.util.List;

public class ResponseDevList extends ResponseCommon {
    public Body b;

    public static class Body {
        public List<DevItemInfo> nodes;
    }
}
