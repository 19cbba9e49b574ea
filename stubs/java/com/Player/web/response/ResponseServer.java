/* Stand-in for the vendor cloud SDK: reply naming the server to use (and its pay service). */
package com.Player.web.response;

public class ResponseServer extends ResponseCommon {
    public Body b;

    public static class Body {
        public String pay_ip;
        public String pay_port;
    }
}
