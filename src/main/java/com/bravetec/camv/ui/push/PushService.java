/*
 * Gives the app its own service type by extending the SDK's PushService unchanged.
 */
package com.bravetec.camv.ui.push;

public class PushService extends com.igexin.sdk.PushService {
}
