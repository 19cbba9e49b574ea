/* Stand-in for the vendor SDK's upload of deep logs to its cloud: there is no such cloud here, so it sends nothing. */
package com.Player.Core.Utils;

import android.content.Context;

public class WriteDeepLogThread extends Thread {
    private volatile boolean run = true;

    public WriteDeepLogThread(Context context, String user, String password, int productId) {
    }

    public void setRun(boolean run) {
        this.run = run;
    }
}
