// Stands in for the Bluetooth LE trackers (tags, cards, SOS buttons, wallets), played through Robolectric's Bluetooth shadows.
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One tracker as the phone sees it: it advertises the ffe0 service while not connected, accepts a
 * connection, answers the registration handshake (01, a1, f0 + firmware), beeps on dd until ee or
 * its button, and notifies fe (button), 50 (SOS), ba n (battery at n percent) and ee (beeping
 * ended). The command bytes are those of ehi.keepit_library.BLEservice.
 */
public final class Tracker {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    public final String address, name;
    public String firmware = "1.3";
    public boolean beeping;
    boolean inRange = true;
    final BluetoothDevice device;
    final Handler handler = new Handler(Looper.getMainLooper());
    final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    BluetoothGatt gatt;
    BluetoothGattCallback app;

    public Tracker(String address, String name) {
        this.address = address;
        this.name = name;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(g -> {
            ShadowBluetoothGatt s = shadowOf(g);
            gatt = g;
            app = s.getGattCallback();
            s.addDiscoverableService(service);
            s.allowCharacteristicNotification(characteristic);
            s.setGattCallback(new Wrap());
            // connectGatt has not returned yet
            if (inRange) handler.post(() -> s.notifyConnection(address));
        });
    }

    /** The trackers of a setting "ADDRESS/NAME,ADDRESS/NAME" (system property standin.trackers). */
    public static List<Tracker> fromSetting(String setting) {
        List<Tracker> trackers = new ArrayList<>();
        for (String one : setting.split(",")) {
            String[] parts = one.trim().split("/", 2);
            if (parts[0].isEmpty()) continue;
            trackers.add(new Tracker(parts[0], parts.length > 1 ? parts[1] : ""));
        }
        return trackers;
    }

    boolean connected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** Advertises once to the phone's running scans, if in range and not connected (a phone with Bluetooth off hears nothing). */
    public void tick() {
        if (!inRange || connected() || !BluetoothAdapter.getDefaultAdapter().isEnabled()) return;
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.writeBytes(new byte[]{2, 0x01, 0x06});
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        adv.write(bytes.length + 1);
        adv.write(0x09);
        adv.writeBytes(bytes);
        adv.writeBytes(new byte[]{3, 0x03, (byte) 0xe0, (byte) 0xff});
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), -60, SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        for (ShadowBluetoothLeScanner.ScanParams p : shadowOf(scanner).getActiveScans()) {
            if (p.scanCallback() != null && (p.scanFilters().isEmpty() || p.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                p.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** The button: ends the beeping if it beeps, else asks the phone to ring. */
    public void pressButton() {
        if (beeping) {
            beeping = false;
            notifyPhone((byte) 0xee);
        } else {
            notifyPhone((byte) 0xfe);
        }
    }

    public void pressSos() {
        notifyPhone((byte) 0x50);
    }

    /** Reports its battery level in percent. */
    public void reportBattery(int percent) {
        notifyPhone((byte) 0xba, (byte) percent);
    }

    /** Walks away: the link is lost (status 8, timeout) and it is no longer seen. */
    public void goOutOfRange() {
        inRange = false;
        if (connected()) app.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** Comes back in reach: the connection the phone keeps pending completes, and it advertises again. */
    public void comeBack() {
        inRange = true;
        BluetoothGatt pending = gatt;
        if (pending != null && !shadowOf(pending).isClosed() && !connected()) handler.post(() -> shadowOf(pending).notifyConnection(address));
        tick();
    }

    void notifyPhone(byte... value) {
        if (!connected()) return;
        BluetoothGatt g = gatt;
        handler.post(() -> {
            characteristic.setValue(value);
            app.onCharacteristicChanged(g, characteristic, value);
        });
    }

    void written(byte[] value) {
        if (value == null || value.length == 0) return;
        switch (value[0]) {
            case 0x01:
            case (byte) 0xa1:
                notifyPhone(value[0]);
                break;
            case (byte) 0xf0:
                byte[] version = firmware.getBytes(StandardCharsets.US_ASCII);
                byte[] answer = new byte[version.length + 1];
                answer[0] = (byte) 0xf0;
                System.arraycopy(version, 0, answer, 1, version.length);
                notifyPhone(answer);
                break;
            case (byte) 0xdd:
                beeping = true;
                break;
            case (byte) 0xee:
                beeping = false;
                break;
            default:
        }
    }

    /** Sits between the phone's GATT callback and the link, to see what the phone writes. */
    final class Wrap extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            written(shadowOf(g).getLatestWrittenBytes());
        }
    }
}
