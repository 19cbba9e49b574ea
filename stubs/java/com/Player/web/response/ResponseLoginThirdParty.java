/* Stand-in for the vendor cloud SDK: reply to a third-party (WeChat) login. */
package com.Player.web.response;

public class ResponseLoginThirdParty extends ResponseCommon {
}
