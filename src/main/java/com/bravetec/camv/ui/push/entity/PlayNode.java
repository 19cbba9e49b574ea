package com.bravetec.camv.ui.push.entity;

import com.Player.Source.TDevNodeInfor;
import com.Player.web.response.DevItemInfo;

/**
 * A device node of the cloud account's device list, as kept with a camera (DeviceConfig and
 * CameraInfo hold it as their playNode): the node itself and the device it names (node, null when
 * the node names none).
 */
public class PlayNode {
    public TDevNodeInfor node;
    private DevItemInfo nodeInfo;

    public static PlayNode fromDevItemInfo(DevItemInfo nodeInfo) {
        PlayNode playNode = new PlayNode();
        playNode.nodeInfo = nodeInfo;
        playNode.node = TDevNodeInfor.changeToTDevNodeInfor(nodeInfo, nodeInfo.conn_mode);
        return playNode;
    }

    public DevItemInfo getNodeInfo() {
        return nodeInfo;
    }
}
