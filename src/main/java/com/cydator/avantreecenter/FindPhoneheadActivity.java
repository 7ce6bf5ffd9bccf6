/*
 * Shows the find-headphones screen for the device from the "device" extra. When a device is given,
 * it calls createBlueClient with it and the tag "findphones". Tapping the image opens MapActivity
 * with the same device.
 */
package com.cydator.avantreecenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class FindPhoneheadActivity extends BaseActivity {


   private ImageView findImgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_phonehead);

        regBackEvent();
        setTitle("Find Headphones");

        mDevice = getIntent().getParcelableExtra("device");

        if(mDevice != null){
            createBlueClient(mDevice,"findphones");
        }

        findImgView=findViewById(R.id.allow_find_phonehead_img);
        findImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindPhoneheadActivity.this, MapActivity.class);
                // If no device extra was given, mDevice is null here and is passed on as null.
                intent.putExtra("device", mDevice);
                startActivity(intent);
            }
        });

    }




}
