/* Stand-in for the vendor cloud SDK: reply of a JSON request to the cloud. */
package com.Player.web.response;

public class ResponseBaseDictionary extends ResponseCommon {
}
