/* Stand-in for the vendor cloud SDK: told when a call is refused for want of a valid session. */
package com.Player.web.websocket;

public interface IoTTokenInvalidListener {
    void onIoTTokenInvalid(int code);
}
