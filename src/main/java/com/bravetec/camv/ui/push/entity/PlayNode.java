package com.bravetec.camv.ui.push.entity;

import com.Player.web.response.DevItemInfo;

/**
 * A device node of the cloud account's device list, as kept with a camera (DeviceConfig and
 * CameraInfo hold it as their playNode).
 */
public class PlayNode {
    public DevItemInfo node;

    public static PlayNode fromDevItemInfo(DevItemInfo node) {
        PlayNode playNode = new PlayNode();
        playNode.node = node;
        return playNode;
    }
}
