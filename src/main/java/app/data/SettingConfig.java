/*
 * Holds one settings row keyed by camera uid; the constructor copies its five values unchanged
 * into public fields that callers read and write directly.
 */
package app.data;

/** A row of the local settings table (SettingTable). */
public class SettingConfig {
	public String uid;
	public String image;
	public String timeClock;
	public String temperature;
	public int nonStopMonitoring;

	public SettingConfig(String uid, String image, String timeClock, String temperature, int nonStopMonitoring) {
		this.uid = uid;
		this.image = image;
		this.timeClock = timeClock;
		this.temperature = temperature;
		this.nonStopMonitoring = nonStopMonitoring;
	}
}
