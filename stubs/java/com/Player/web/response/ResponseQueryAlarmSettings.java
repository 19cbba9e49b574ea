/* Stand-in for the vendor cloud SDK: reply carrying a device's alarm-push setting. */
package com.Player.web.response;

public class ResponseQueryAlarmSettings extends ResponseCommon {
    public Body b;

    public static class Body {
        public DevAlarm[] devs;
    }

    public static class DevAlarm {
        public String dev_id;
        /** 1 when alarm push is on for the device. */
        public int alarm_flag;
        public Notify[] notifies;
    }

    /** Where alarms go: notify_type 1 is a push client token, held in notify_param. */
    public static class Notify {
        public int notify_type;
        public String notify_param;
    }
}
