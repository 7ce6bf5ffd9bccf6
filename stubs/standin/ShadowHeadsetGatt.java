/*
 * Routes characteristic reads and writes, and descriptor writes that enable notifications, to the
 * StandInHeadset for the connection's address.
 */
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;

/**
 * STAND-IN plumbing: Robolectric's BluetoothGatt shadow, with reads, writes and notification
 * subscriptions also reaching the StandInHeadset behind the link.
 */
@Implements(BluetoothGatt.class)
public class ShadowHeadsetGatt extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt gatt;

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        StandInHeadset headset = StandInHeadset.of(gatt);
        if (headset != null) {
            headset.answer(characteristic);
        }
        return super.readCharacteristic(characteristic);
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        StandInHeadset headset = StandInHeadset.of(gatt);
        if (headset != null) {
            headset.apply(characteristic.getUuid(), characteristic.getValue());
        }
        return super.writeCharacteristic(characteristic);
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        boolean written = super.writeDescriptor(descriptor);
        StandInHeadset headset = StandInHeadset.of(gatt);
        if (written && headset != null
                && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            headset.subscribe(gatt, descriptor.getCharacteristic().getUuid());
        }
        return written;
    }
}
