package com.bravetec.camv.ui.share.user;

/** An account a device is shared with: the device's node, the account, when it was shared. */
public class SharedUser {
    public String nodeId;
    public String userId;
    public String shareTime;

    public SharedUser(String nodeId, String userId, String shareTime) {
        this.nodeId = nodeId;
        this.userId = userId;
        this.shareTime = shareTime;
    }
}
