/*
 * Lists two product choices, each with an icon, a name and an arrow image, and opens
 * BluetoothSettingActivity with a name extra when either is tapped. Rows are built as maps keyed
 * by field and bound to views through SimpleAdapter. The back button just finishes the activity.
 */
package com.cydator.avantreecenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductListActivity extends BaseActivity {


    private Button nav_trans_img_back_bnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        nav_trans_img_back_bnt = findViewById(R.id.nav_trans_back_button);
        nav_trans_img_back_bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
        // image_icons and product_names are parallel arrays. The loop runs over image_icons, so
        // both must hold the same number of entries.
        int[] image_icons = {R.mipmap.product_tws130_big, R.mipmap.product_twsnone};
        String[] product_names = {"Ace 130", "My product is not on the list"};


        for (int i = 0; i < image_icons.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("product_img_icon", image_icons[i]);
            map.put("product_name", product_names[i]);
            map.put("image_arrow", R.mipmap.right_arrow);
            listitem.add(map);
        }

        // The from keys and the to view ids pair up by index. Integer values bound to image views
        // are taken as drawable resource ids.
        SimpleAdapter adapter = new SimpleAdapter(this, listitem, R.layout.layout_product_list_view, new String[]{"product_name", "image_arrow", "product_img_icon"}, new int[]{R.id.product_itme_name, R.id.product_image_arrow, R.id.product_img_icon});

        ListView listView = findViewById(R.id.product_list);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent;

                // Position 0 passes its shown name, while position 1 passes text from a string
                // resource instead of its label. Any other position starts nothing.
                if(i == 0){
                    intent = new Intent(ProductListActivity.this, BluetoothSettingActivity.class);

                    intent.putExtra("name", product_names[i]);
                    startActivity(intent);
                }else if(i == 1){
                    intent = new Intent(ProductListActivity.this, BluetoothSettingActivity.class);

                    intent.putExtra("name", getResources().getText(R.string.cydator_ah6));
                    startActivity(intent);
                }

            }
        });

    }
}
