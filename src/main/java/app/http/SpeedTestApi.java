/*
 * Builds the speed-test endpoint URLs from a fixed base whose host a stored preference can
 * override, adding query parameters for the get and set paths.
 */
package app.http;

import app.prefs.CodecUtil;
import app.prefs.PreferenceStore;

/**
 * 測速URL
 *
 */
public class SpeedTestApi
{
    public static final String BASE_URL = "http://doc.speedtest.example/datatrans/";
    public static final String GET_SPEEDTEST_PATH = "getspeedtest.ashx";
    public static final String SET_SPEEDTEST_PATH = "setspeedtest.ashx";

    public static synchronized String getBaseUrl()
    {
        // the "SpeedTestHost" setting (host[:port]) in place of BASE_URL's host
        return BASE_URL.replace("doc.speedtest.example",
                PreferenceStore.getInstance().getString("SpeedTestHost", "doc.speedtest.example"));
    }

    public static synchronized String buildGetSpeedTestUrl(int start, int end)
    {
        return getBaseUrl() + GET_SPEEDTEST_PATH + "?start=" + start + "&end=" + end;
    }

    public static synchronized String buildSetSpeedTestUrl(String testId, String county, String city, String address)
    {
        // Each value is URL-encoded, and city precedes county in the query although the parameters
        // come in the opposite order.
        String query =
                "?test_id=" + CodecUtil.urlEncode(testId) +
                        "&city=" + CodecUtil.urlEncode(city) +
                        "&county=" + CodecUtil.urlEncode(county) +
                        "&address=" + CodecUtil.urlEncode(address);
        return getBaseUrl() + SET_SPEEDTEST_PATH + query;
    }

}
