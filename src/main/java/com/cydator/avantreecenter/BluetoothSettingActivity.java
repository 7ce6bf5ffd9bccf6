/*
 * Shows a product screen titled with the "name" extra, with a back button and a shortcut to the
 * system Bluetooth settings. A receiver for the custom ACTION broadcast is registered in onCreate
 * and unregistered in onDestroy, so it listens only while this activity exists. When a broadcast's
 * "msg" extra contains "Connected", the receiver stores the broadcast's device in the inherited
 * mDevice and closes the screen.
 */
package com.cydator.avantreecenter;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BluetoothSettingActivity extends BaseActivity {

    private TextView headtext;
    private ImageView bluetooth_setting_img_bnt;
    private Button nav_trans_img_back_bnt;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Senders must broadcast an Intent with exactly this action string for the receiver to be
     * called.
     */
    public static final String ACTION = "com.example.action2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_setting);

        // The launching Intent must carry a "name" extra: it becomes the title and is later
        // searched with contains, which would throw on null.
        final String name=getIntent().getStringExtra("name");
        // Prefixing with a string literal turns the CharSequence resource text into a String,
        // which the Log.e call below requires.
        final String product_none_name = "" + getResources().getText(R.string.cydator_ah6);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        // The receiver field is initialised when the instance is constructed, before onCreate
        // runs, so it is already non-null here.
        registerReceiver(myBroadcastReceive, intentFilter);
        Log.i("广播", "----注册广播");

        headtext = findViewById(R.id.prodct_item_name);
        headtext.setText(name);

        nav_trans_img_back_bnt = findViewById(R.id.nav_trans_back_button);
        nav_trans_img_back_bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //get into the blutooth setting page
        bluetooth_setting_img_bnt = findViewById(R.id.bluetooth_setting_img);
        bluetooth_setting_img_bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The system settings screen opens on top of this one, so the user returns here
                // after pairing.
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        });

        Log.e("cydator_tws130",name);
        Log.e("cydator_tws130",product_none_name);
        // When the passed name contains the text of R.string.cydator_ah6, the screen switches to
        // its no-product form: a different picture, the settings button and note hidden, and the
        // R.string.product_none message.
        if (name.contains(product_none_name)){
            ImageView product_pic=findViewById(R.id.imageView10);
            product_pic.setImageResource(R.mipmap.product_twsnone);

            RelativeLayout layoutSettingbnt = findViewById(R.id.relativeLayout_blutooth_setting_bnt);
            RelativeLayout layoutBlutoothNote = findViewById(R.id.relativelayout_bluetooth_note);
            layoutBlutoothNote.setVisibility(View.INVISIBLE);
            layoutSettingbnt.setVisibility(View.INVISIBLE);
            TextView TextConnMsg = findViewById(R.id.textView_blueetooth_conn);
            TextConnMsg.setText(getResources().getText(R.string.product_none));

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(myBroadcastReceive);
    }

    BroadcastReceiver myBroadcastReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "msg" extra must be present, since contains is called on it directly.
            String msg = intent.getStringExtra("msg");
            mDevice = intent.getParcelableExtra("device");
            if(msg.contains("Connected")){
                Log.i("Cydator_Headset","跳转到main");
                Intent intentN = new Intent(BluetoothSettingActivity.this, MainActivity.class);
                // getParcelableExtra returns null when the broadcast has no "device" extra, hence
                // the check.
                if(mDevice!=null) intentN.putExtra("device", mDevice);
                finish();
            }
        }
    };
}
