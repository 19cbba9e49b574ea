/*
 * Callbacks an implementer receives from the camera layer for finished actions, incoming and
 * outgoing commands, LAN search results, connections, online checks and video responses.
 */
package com.ixrelor.ipcam.lib.control;

import java.util.ArrayList;

public interface IpCamInterFace {
    public void onActionFinish(String state, String action, Object obj);

    public void onCmdIn(P2p_Action_Response cmdIn);

    public void onCmdOut(P2p_Action_Response cmdOut);

    public void onLanSearch(ArrayList<LanSearchData> arrayList);

    public void onConnect(P2p_Action_Response response);

    public void onCheckOnLine(P2p_Action_Response checkRes);

    public void onVideo(P2p_Action_Response vide);

}
