/* Stand-in for ShareSDK's store of the signed-in platform user: nobody signs in, so it is empty. */
package cn.sharesdk.framework;

public class PlatformDb {
    public String exportData() {
        return "{}";
    }

    public String getUserName() {
        return null;
    }

    public String getUserId() {
        return null;
    }
}
