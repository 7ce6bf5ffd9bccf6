/*
 * Entry screen: it registers a receiver that opens MainActivity when a broadcast message contains
 * "Connected", passes any already connected Bluetooth classic device to HeadsetLinkReceiver.send,
 * and on first run or whenever fine location is not granted starts a permission dialog flow.
 * Progress of that flow is kept under "firstRequest" in preferences: 0 runs it, onCreate stores 1
 * right after starting it, and the result callback stores 2. The receiver is registered in
 * onCreate and removed in onDestroy. Two image buttons open the headset finder, which requires a
 * saved device name, and the product list.
 */
package com.cydator.avantreecenter;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.renmeza.qcylibrary.util.BluetoothClassicUtil;

import java.util.ArrayList;
import java.util.List;

//这界面中，app会检测连接，若已蓝牙连接则直接跳转到main界面
public class ConnectionEntryActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Action string the receiver below listens on; EQActivity declares the same literal, so a
     * broadcast on it reaches whichever of these screens has its receiver registered.
     */
    public static final String ACTION="com.example.action";
    /**
     * Every permission the app's manifest requests, filled in onCreate and never left null, so
     * checkPermissions can always loop over it.
     */
    private String[] mPermissions;
    SharedPreferences sp;
    private ImageView findbnt;
    private ImageView parebnt;
    int firstRequest;
    /**
     * Reads the "msg" and "device" extras of each broadcast on ACTION; the test is a
     * case-sensitive substring match, so "Connected" qualifies and "connected" does not. On a
     * match it opens MainActivity, forwarding the device only when one was attached, and finishes
     * this screen so back does not return to it.
     */
    BroadcastReceiver myBroadcastReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            // mDevice is inherited and is overwritten by every broadcast, even one whose message
            // does not lead to MainActivity.
            mDevice=intent.getParcelableExtra("device");

            if(msg.contains("Connected")){
                Log.i("Cydator_Headset","跳转到main");
                Intent intentN = new Intent(ConnectionEntryActivity.this,MainActivity.class);
                if(mDevice!=null)
                    intentN.putExtra("device",mDevice);

                startActivity(intentN);
                ConnectionEntryActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isConnNotify = 0;
        Log.e("Cydator_Headset","set isConnNotify :"+isConnNotify);
        setContentView(R.layout.activity_connection_entry);

        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        // Registered here and unregistered in onDestroy; the two calls must stay paired or Android
        // reports a leaked receiver.
        registerReceiver(myBroadcastReceive,intentFilter);
        Log.i("广播","----注册广播");

        // Asks the default adapter for a device already connected over Bluetooth classic; only
        // when one is found is it passed to HeadsetLinkReceiver.send with the same "Connected"
        // text the receiver above matches.
        BluetoothDevice connectedDevice = BluetoothClassicUtil.findConnectedDevice(BluetoothAdapter.getDefaultAdapter());
        if (connectedDevice != null) {
            HeadsetLinkReceiver.send(this, "Connected", connectedDevice);
        }

        // If reading the package info throws, mPermissions stays null and is replaced by an empty
        // array, so checkPermissions then finds nothing to ask for.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo tempInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            mPermissions = tempInfo.requestedPermissions;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mPermissions == null){
            mPermissions=new String[]{};
        }

        firstRequest = 0;
        sp = super.getSharedPreferences("firstRequest", MODE_PRIVATE);
        if (sp != null) {
            firstRequest = sp.getInt("firstRequest", 0);
        }

        // Missing fine location forces firstRequest back to 0, so the flow repeats on each launch
        // until it is granted, whatever stage was saved. Example: saved 2 with location granted
        // skips the dialog; saved 2 with location denied shows it again.
        boolean hasPerms = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if(hasPerms == false){
            firstRequest = 0;
        }

        if (firstRequest == 0) {
            checkPermissions();
            // Stage 1 is written immediately after the dialog is shown, before the user answers,
            // so a saved 1 means the flow started but no result was recorded.
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("firstRequest", 1);
            editor.apply();
        }

        findbnt = findViewById(R.id.find_phonehead);
        findbnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String device_name = "";
                SharedPreferences sp = ConnectionEntryActivity.this.getSharedPreferences("device_name",MODE_PRIVATE);
                if (sp != null) {
                    device_name = sp.getString("device_name","");
                }

                // An empty name, including no saved value at all, keeps the user out of the finder
                // screen and shows a tip instead.
                if (device_name.length() == 0) {
                    new AlertDialog.Builder(ConnectionEntryActivity.this)
                            .setTitle("Tip")
                            .setMessage("Please first pair your headphones with your phone.")
                            .setPositiveButton("ok",null)
                            .show();
                } else {
                    Intent intent = new Intent(ConnectionEntryActivity.this,FindPhoneheadActivity.class);
                    startActivity(intent);
                }
            }
        });

        findbnt = findViewById(R.id.pair_headset);
        findbnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pair button opens the product list with no saved-name check.
                Intent intent = new Intent(ConnectionEntryActivity.this,ProductListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcastReceive);
    }

    /**
     * Returns true at once below API 23, where runtime permissions do not apply. Otherwise it
     * collects every manifest permission not yet granted and, if any remain, shows the explanation
     * dialog through requestPermissions; the result is true only when nothing is missing. Example:
     * three requested with one denied gives a one-element request and false.
     */
    private boolean checkPermissions() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        List<String> needsPermissions = new ArrayList<String>();
        boolean request = false;

        for (int i = 0; i < mPermissions.length; i++) {

            if (ActivityCompat.checkSelfPermission(this,
                    mPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                needsPermissions.add(mPermissions[i]);

                // Only the first true rationale answer is kept; once request is true, later
                // permissions are not queried. An IllegalArgumentException from the query moves on
                // to the next permission, which has already been added to the list.
                if (request == false) {

                    try {
                        request = ActivityCompat.shouldShowRequestPermissionRationale(this, mPermissions[i]);
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                }
            }
        }

        // Request missing permissions
        if (needsPermissions.size()>0) {

            requestPermissions(needsPermissions.toArray(new String[needsPermissions.size()]), request);

        }

        // Return true if all perms have already been granted
        return !(needsPermissions.size()!=0);
    }

    /**
     * Below API 23 this does nothing. Otherwise it shows a dialog that cannot be cancelled; only
     * OK issues the system request for the given permissions, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestPermissions(final String[] permissions, boolean shouldRequest) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.alert_permissions_title);
            builder.setMessage(R.string.alert_permissions_message);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    ActivityCompat.requestPermissions(ConnectionEntryActivity.this, permissions, ACTION_REQUEST_PERMISSIONS);

                }
            });

            builder.show();
        }
    }


    // Handle results of the permission requests
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // Any answer, granted or denied, records stage 2; sp must already have been set by
        // onCreate. Later launches skip the flow unless fine location is still missing.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("firstRequest", 2);
        editor.apply();


    }
}
