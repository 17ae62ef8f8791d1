package ehi.keepit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The local store: a user, a device and an SOS contact kept and given back; the device deleted. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void keepsUserDeviceAndContactThenDeletesTheDevice() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication(), "db", null, 5);
        db.addUser("a@b.example", "pw123456", "Kim", "", "local", 1, "1.0", "", "help", "A1", "Kim Real");
        db.addDevice(new Device("AA:BB:CC:DD:EE:01", "TAG", "Bag", 1, 1, 0, 1, 1, 0, 1, 0,
                70, 70, 70, -1, -1, -1, -1, -1, -1, "3", 0, "", 0, "ko"));
        db.addSOS(new SOS("a@b.example", "local", "821012345678", "Mom", "", 0, 1));

        ArrayList<User> users = db.getAllUserData();
        assertEquals(1, users.size());
        assertEquals("Kim Real", users.get(0).getReal_name());
        ArrayList<Device> devices = db.getAllDeviceData();
        assertEquals("Bag", devices.get(0).getDevicename());
        assertEquals("3", devices.get(0).getFirmware());
        assertEquals("Mom", db.getAllSOS().get(0).getName());

        db.device_delete("AA:BB:CC:DD:EE:01");
        assertTrue(db.getAllDeviceData().isEmpty());
    }
}
