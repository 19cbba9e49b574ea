/* Stand-in for the vendor cloud SDK: a device as named in alarm-push requests. */
package com.Player.web.request;

public class P2pConnectInfo {
    public String umid;
    public String user;
    public String passwd;
    public String dev_name;
    public String dev_id;
    public int channel;
}
