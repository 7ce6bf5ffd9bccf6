package standin;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * STAND-IN plumbing: Robolectric's BluetoothAdapter shadow, whose hidden getConnectionState also
 * reports a stand-in headset's classic link.
 */
@Implements(BluetoothAdapter.class)
public class ShadowHeadsetAdapter extends ShadowBluetoothAdapter {

    @Implementation
    protected int getConnectionState() {
        return StandInHeadset.anyClassicConnected() ? BluetoothAdapter.STATE_CONNECTED : BluetoothAdapter.STATE_DISCONNECTED;
    }
}
