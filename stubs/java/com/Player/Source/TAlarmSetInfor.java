/* Stand-in for the vendor SDK: a device's alarm-push setting, read from a cloud reply. */
package com.Player.Source;

import com.Player.web.response.ResponseQueryAlarmSettings;

public class TAlarmSetInfor {
    public String sDevId;
    /** 1 when alarm push is on. */
    public int bIfSetAlarm;
    public ResponseQueryAlarmSettings.Notify[] notifies;

    public static TAlarmSetInfor toTAlarmSetInfor(ResponseQueryAlarmSettings.DevAlarm dev) {
        if (dev == null) {
            return null;
        }
        TAlarmSetInfor info = new TAlarmSetInfor();
        info.sDevId = dev.dev_id;
        info.bIfSetAlarm = dev.alarm_flag;
        info.notifies = dev.notifies;
        return info;
    }
}
