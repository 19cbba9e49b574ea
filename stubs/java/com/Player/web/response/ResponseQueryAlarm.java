/* Stand-in for the vendor cloud SDK: reply carrying alarm records. */
package com.Player.web.response;

public class ResponseQueryAlarm extends ResponseCommon {
    public Body b;

    public static class Body {
        public Alarm[] alarms;
    }

    public static class Alarm {
        public String alarm_id;
        public String dev_alarm_id;
        public String user_id;
        public String dev_id;
        public String link_video_id;
    }
}
