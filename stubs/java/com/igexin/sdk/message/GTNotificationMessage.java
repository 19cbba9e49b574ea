/* Stand-in for the Getui push SDK: a notification shown by the SDK. */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
