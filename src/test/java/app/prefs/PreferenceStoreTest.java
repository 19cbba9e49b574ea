/*
 * Checks that PreferenceStore keeps strings and per-camera sound switches, and that clearAll drops
 * them.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void savedSettingsSurviveAndEmptyStringsFallBackToTheDefault() {
        // init with the application comes before getInstance.
        PreferenceStore.init(RuntimeEnvironment.getApplication());
        PreferenceStore store = PreferenceStore.getInstance();

        store.putString(PreferenceStore.ACCOUNT, "user@example.com");
        assertEquals("user@example.com", store.getString(PreferenceStore.ACCOUNT, "none"));
        store.putString(PreferenceStore.ACCOUNT, "");
        // Storing an empty string counts as unset, so the default "none" comes back.
        assertEquals("none", store.getString(PreferenceStore.ACCOUNT, "none"));

        // Per-camera sound switches: voice is on until turned off, speaking is off until turned on.
        assertTrue(store.isVoice("CAM-1"));
        assertFalse(store.isSpeak("CAM-1"));
        store.setVoice("CAM-1", false);
        store.setSpeak("CAM-1", true);
        assertFalse(store.isVoice("CAM-1"));
        assertTrue(store.isSpeak("CAM-1"));
        // CAM-2 still has the default, so the switches are kept per camera.
        assertTrue(store.isVoice("CAM-2"));

        store.clearAll();
        // After clearAll, the speak switch is back at its default of off.
        assertFalse(store.isSpeak("CAM-1"));
    }
}
