package com.cydator.avantreecenter;

import android.content.Intent;
import android.os.Bundle;

/**
 * The home screen, opened with the connected headset in the "device" extra: its battery, and one
 * entry per feature screen, each started with the same device.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        regBackEvent();
        setTitle(getString(R.string.app_name));

        mDevice = getIntent().getParcelableExtra("device");
        if (mDevice != null) {
            createBlueClient(mDevice, "main");
        }

        openOnClick(R.id.audio_features, EQActivity.class);
        openOnClick(R.id.button_settings, ButtonSettingActivity.class);
        openOnClick(R.id.find_headphones, FindPhoneheadActivity.class);
        openOnClick(R.id.more_information, MoreInformationActivity.class);
        openOnClick(R.id.firmware_update, FirmwareUpdateActivity.class);
    }

    private void openOnClick(int viewId, Class<?> screen) {
        findViewById(viewId).setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, screen);
            intent.putExtra("device", mDevice);
            startActivity(intent);
        });
    }
}
