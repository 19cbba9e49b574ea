/* Stand-in for the vendor cloud SDK: one share of a device node with another account. */
package com.Player.web.response;

public class DevShareInfo {
    public String node_id;
    public String to_userid;
    public String share_time;
    /** The account that shares the node. */
    public String from_userid;
}
