package com.cydator.avantreecenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows where the headphones were last seen: the location BaseActivity saves while they are
 * connected ("location" lat/lng) and their name ("device_name"). The button opens that place in
 * the system's map app.
 */
public class MapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        regBackEvent();
        setTitle("Find Headphones");

        SharedPreferences location = getSharedPreferences("location", MODE_PRIVATE);
        String lat = location.getString("lat", null);
        String lng = location.getString("lng", null);
        String name = getSharedPreferences("device_name", MODE_PRIVATE).getString("device_name", "");
        TextView locationText = findViewById(R.id.map_location);
        View openMap = findViewById(R.id.map_open);

        if (lat == null || lng == null) {
            locationText.setText("No location saved yet. It is saved while the headphones are connected.");
            openMap.setVisibility(View.GONE);
        } else {
            locationText.setText(name + " was last seen at " + lat + ", " + lng);
            openMap.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(name) + ")"))));
        }
    }
}
