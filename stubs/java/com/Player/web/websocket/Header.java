/* Stand-in for the vendor cloud SDK's reply header: e is the status code (200 = done). */
package com.Player.web.websocket;

public class Header {
    public int e;
}
