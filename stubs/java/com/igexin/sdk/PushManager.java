/* Stand-in for the Getui push SDK (not served): there is no Getui service here, so no client id or message ever comes. */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<?> pushService) {
    }

    public void registerPushIntentService(Context context, Class<?> intentService) {
    }

    /** Nothing was delivered, so there is nothing to acknowledge. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int action) {
        return false;
    }
}
