/* Stand-in for the vendor cloud SDK: reply of a JSON request, with its code and data. */
package com.Player.web.response;

public class ResponseNewBaseDictionary extends ResponseBaseDictionary {
    public int code;
    public Object data;
}
