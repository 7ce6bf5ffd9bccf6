/*
 * Static helpers that find, connect, disconnect and reprioritize bonded classic Bluetooth devices
 * through the headset and A2DP profile proxies. Operations outside the public SDK are looked up by
 * reflection and invoked on the adapter, device or profile object. Each such call sits in its own
 * try, so a failure is printed and swallowed, and callers see at most a false or null result.
 * connect and disconnect act only on bonded devices, and disconnect lowers the profile priority to
 * 0 before dropping each profile.
 */
package com.renmeza.qcylibrary.util;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Iterator;

public class BluetoothClassicUtil {
    private static final String TAG = "ClassicBtUtil";

    public BluetoothClassicUtil() {
    }

    /**
     * Returns the first bonded device that isConnected reports as connected, in the bonded set's
     * iteration order; returns null when none is connected or the adapter is null.
     */
    public static BluetoothDevice findConnectedDevice(BluetoothAdapter btAdapter) {
        if (btAdapter == null) {
            return null;
        } else {
            Iterator iterator = btAdapter.getBondedDevices().iterator();

            BluetoothDevice device;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                device = (BluetoothDevice)iterator.next();
            } while(!isConnected(device.getAddress(), btAdapter));

            return device;
        }
    }

    public static void setPriority(BluetoothDevice device, BluetoothHeadset headset, BluetoothA2dp a2dp, int priority) {
        if (headset != null) {
            try {
                // Looked up on the BluetoothHeadset class with a primitive int parameter; the
                // headset and A2DP calls are tried independently, so one failing does not skip the
                // other.
                Method priorityMethod = BluetoothHeadset.class.getMethod("setPriority", BluetoothDevice.class, Integer.TYPE);
                priorityMethod.invoke(headset, new Object[]{device, priority});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (a2dp != null) {
            try {
                Method priorityMethod = BluetoothA2dp.class.getMethod("setPriority", BluetoothDevice.class, Integer.TYPE);
                priorityMethod.invoke(a2dp, new Object[]{device, priority});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void connect(String bDAddress, BluetoothAdapter btAdapter, BluetoothHeadset headset, BluetoothA2dp a2dp) {
        if (!TextUtils.isEmpty(bDAddress) && btAdapter != null) {
            // getRemoteDevice sits outside any try, so an address it rejects throws out of this
            // method instead of being logged.
            BluetoothDevice remoteDevice = btAdapter.getRemoteDevice(bDAddress);
            // A device that is not bonded is only logged at debug level and left alone.
            if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                Log.d("ClassicBtUtil", bDAddress + " don't bonded");
            } else {
                if (headset != null) {
                    try {
                        // getDeclaredMethod searches only the proxy's runtime class, and
                        // setAccessible lets the call go through when that method is not public.
                        Method connect = headset.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
                        connect.setAccessible(true);
                        connect.invoke(headset, remoteDevice);
                    } catch (Exception e) {
                        Log.e("ClassicBtUtil", "connect exception:" + e);
                        e.printStackTrace();
                    }
                }

                if (a2dp != null) {
                    try {
                        Method connect = a2dp.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
                        connect.setAccessible(true);
                        connect.invoke(a2dp, remoteDevice);
                        Log.d("ClassicBtUtil", "开始连接 " + remoteDevice.getAddress());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    public static boolean isConnected(String bDAddress, BluetoothAdapter btAdapter) {
        if (!TextUtils.isEmpty(bDAddress) && btAdapter != null) {
            BluetoothDevice remoteDevice = btAdapter.getRemoteDevice(bDAddress);

            try {
                // hidden APIs, reached through reflection
                Method getConnectionState = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
                getConnectionState.setAccessible(true);
                int state = (Integer)getConnectionState.invoke(btAdapter);
                // The per-device check runs only when the adapter-wide state equals
                // STATE_CONNECTED; any other state, a missing method or an exception gives false.
                if (state == BluetoothAdapter.STATE_CONNECTED) {
                    Method isConnected = BluetoothDevice.class.getDeclaredMethod("isConnected");
                    getConnectionState.setAccessible(true);
                    return ((Boolean)isConnected.invoke(remoteDevice)).booleanValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        } else {
            return false;
        }
    }

    public static void disconnect(String bDAddress, BluetoothAdapter btAdapter, BluetoothHeadset headset, BluetoothA2dp a2dp) {
        if (!TextUtils.isEmpty(bDAddress) && btAdapter != null) {
            BluetoothDevice remoteDevice = btAdapter.getRemoteDevice(bDAddress);
            if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                Log.d("ClassicBtUtil", bDAddress + " don't bonded");
            } else {
                setPriority(remoteDevice, headset, a2dp, 0);
                if (headset != null) {
                    try {
                        Method disconnect = headset.getClass().getDeclaredMethod("disconnect", BluetoothDevice.class);
                        disconnect.setAccessible(true);
                        disconnect.invoke(headset, remoteDevice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (a2dp != null) {
                    try {
                        Method disconnect = a2dp.getClass().getDeclaredMethod("disconnect", BluetoothDevice.class);
                        disconnect.setAccessible(true);
                        disconnect.invoke(a2dp, remoteDevice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }
}
