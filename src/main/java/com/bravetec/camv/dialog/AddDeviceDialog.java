package com.bravetec.camv.dialog;

/** The add-device dialog of the repeater's camera list (declared there, not yet shown). */
public class AddDeviceDialog {
}
