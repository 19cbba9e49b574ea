/*
 * Three int codes, 0 to 2, named first to third.
 */
package com.bravetec.camv.ui.push.notification;

public class PushType {

    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;
    public static final int TYPE_THIRD = 2;
}
