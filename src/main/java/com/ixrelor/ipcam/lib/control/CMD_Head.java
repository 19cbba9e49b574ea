/*
 * Pairs a device id with one command, either a normal or a SkyNet command, and records in cmd_Type
 * which constructor was used.
 */
package com.ixrelor.ipcam.lib.control;

public class CMD_Head {

    public final static int CMDTYPE_NOME = 0;

    public final static int TYPE_SkyNet = 2;
    /**
     * Starts as TYPE_SkyNet; the normal-command constructor sets CMDTYPE_NOME, so get_CMD returns null for it.
     */
    private int cmd_Type = TYPE_SkyNet;
    private String did = "";
    private Base_CMD cmd = null;

    public String getDid() {
        return did;
    }

    /**
     * The cast does not check cmd_Type, so it throws ClassCastException when a SkyNet command is
     * held; getSkyNet_CMD does the same the other way round.
     */
    public Normal_CMD getNormalCMD() {
        return (Normal_CMD) cmd;
    }

    public SkyNet_CMD getSkyNet_CMD() {
        return (SkyNet_CMD) cmd;
    }

    /**
     * Returns the command only for SkyNet heads; a head built with a Normal_CMD gives null here.
     */
    public Base_CMD get_CMD() {
        if (this.cmd_Type == TYPE_SkyNet) {
            return (SkyNet_CMD) cmd;
        }
        return null;
    }

    public CMD_Head(String did, Normal_CMD cmd) {
        this.cmd_Type = CMDTYPE_NOME;
        this.did = did;
        this.cmd = cmd;
    }

    public CMD_Head(String did, SkyNet_CMD cmd) {
        this.cmd_Type = TYPE_SkyNet;
        this.did = did;
        this.cmd = cmd;
    }

}
