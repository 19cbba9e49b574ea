/*
 * Checks that CameraTable saves local cameras by did and reads them back. It also checks that a
 * password can be changed, that a repeated did overwrites its row, and that rows can be deleted.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.data.DeviceConfig;

@RunWith(RobolectricTestRunner.class)
public class CameraTableTest {

    @Test
    public void localCamerasAreSavedReadChangedAndDeleted() {
        CameraTable table = new CameraTable(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        table.saveCamera("CAM-0001", "secret1", "Door", 0, "DoorBell");
        // The did is given with spaces around it, yet it is later found as CAM-0002, so the table
        // is expected to trim it.
        table.saveCamera(" CAM-0002 ", "secret2", "Garden", 0, "PtzCam");

        ArrayList<DeviceConfig> all = table.getAllCameras();
        // There are exactly two rows only if the database starts empty in this test's application.
        assertEquals(2, all.size());
        DeviceConfig door = table.getCamera("CAM-0001");
        assertEquals("secret1", door.password);
        assertEquals("Door", door.name);
        assertEquals("DoorBell", door.productType);
        assertEquals("secret2", table.getCamera("CAM-0002").password);

        table.updatePassword("CAM-0001", "changed");
        assertEquals("changed", table.getCamera("CAM-0001").password);
        // Saving the same did again updates the row instead of adding one.
        table.saveCamera("CAM-0001", "changed", "Front door", 0, "DoorBell");
        assertEquals(2, table.getAllCameras().size());
        assertEquals("Front door", table.getCamera("CAM-0001").name);

        table.deleteCamera("CAM-0002");
        assertEquals(1, table.getAllCameras().size());
        // Lookups of a deleted did and of one never saved both give null.
        assertNull(table.getCamera("CAM-0002"));
        assertNull(table.getCamera("NO-SUCH-ID"));
    }
}
