/*
 * Declares two callbacks: one receives a finished snapshot bitmap, and the other receives a
 * Message for clearing.
 */
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.graphics.Bitmap;
import android.os.Message;

public abstract interface IsSnapshotInterface {
    abstract public void snapshotReady(Bitmap snapshot);
    abstract public void Clear(Message msg);
}
