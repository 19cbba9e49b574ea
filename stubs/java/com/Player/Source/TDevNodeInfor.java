/* Stand-in for the vendor SDK: a device node of the cloud list as the player addresses it. */
package com.Player.Source;

import com.Player.web.response.DevItemInfo;

public class TDevNodeInfor {
    public String sDevId;
    public int iConnMode;

    /** Null when the node names no device. */
    public static TDevNodeInfor changeToTDevNodeInfor(DevItemInfo item, int connMode) {
        if (item == null || item.dev_id == null || item.dev_id.isEmpty()) {
            return null;
        }
        TDevNodeInfor node = new TDevNodeInfor();
        node.sDevId = item.dev_id;
        node.iConnMode = connMode;
        return node;
    }
}
