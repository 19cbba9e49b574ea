package com.ixrelor.ipcam.lib.control;

/**
 * Common type of the commands a CMD_Head carries (Normal_CMD, SkyNet_CMD).
 */
public abstract class Base_CMD {
}
