/* Stand-in for ShareSDK's platform: its client is never installed, so sign-in ends in onError. */
package cn.sharesdk.framework;

public class Platform {
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Always false in this stub, unlike ShareSDK, which reports whether the platform's client app
     * is installed.
     */
    public boolean isClientValid() {
        return false;
    }

    public void removeAccount(boolean removeCookie) {
    }

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        if (listener != null) {
            listener.onError(this, 8, new IllegalStateException(name + " client is not installed"));
        }
    }

    public PlatformDb getDb() {
        return db;
    }
}
