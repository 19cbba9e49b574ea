/* Stand-in for the vendor cloud SDK: one node (a device) of an account's device tree. */
package com.Player.web.response;

public class DevItemInfo {
    public String node_id;
    /** "0" for a top-level node, else the node id of the repeater it hangs under. */
    public String parent_node_id;
    public String node_name;
    public int node_type;
    /** 0 for the account's own node, 2 for a node another account shares with it. */
    public int id_type;
    public int conn_mode;
    public int vendor_id;
    /** The device's P2P uid. */
    public String umid;
    public String dev_id;
    public String ip;
    public int port;
    public String dev_user;
    public String dev_passaword;
    public int dev_ch_num;
    public int dev_ch_no;
    public int dev_stream_no;
    public int dev_type;
    /** 0 own, 1 shared with this account. */
    public int share_type;
    public String share_sou;
    public String share_to;
    public String custom_param;
}
