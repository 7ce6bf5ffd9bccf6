/*
 * Shows a fixed four-row menu in a tree-style list: three support rows that each open
 * WebViewActivity with a title and a web address, and a centred version row. onCreate builds the
 * Item list, wraps it in MyAdapter and routes each row click by the row's name. MyAdapter picks
 * one of two row layouts per position and binds names, indents and icons. The binder for rows
 * without children also fills the shared langIdx and chooseIdx fields from saved preferences. A
 * language notification from the base class stores the new index and rebinds the rows.
 */
package com.cydator.avantreecenter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MoreInformationActivity extends BaseActivity {

    ListView lv;
    /**
     * Position of the chosen language row. It stays 0 until a click or a bind sets it, and the
     * binder treats any value below 1 as unset.
     */
    int chooseIdx;
    /**
     * Shown as the last row; the binder compares row names against this same constant to centre
     * that row.
     */
    public static final String version = "Version 1.1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_information);
        setTitle("More Information");
        // The device extra is kept so it can be handed to createBlueClient below and to the
        // firmware update screen.
        mDevice = getIntent().getParcelableExtra("device");
        regBackEvent();
        lv = findViewById(R.id.moreinformation_list_view);

        List<Item> list = new ArrayList<>();

        // Each row is a top-level node (parent id 0, level 0, collapsed, not chosen) with ids 0 to
        // 3 in display order.
        list.add(new Item(0, 0, 0, false, false, "Product suppport"));
        list.add(new Item(1, 0, 0, false, false, "Product registration"));
        list.add(new Item(2, 0, 0, false, false, "Submit a ticket"));
        list.add(new Item(3, 0, 0, false, false, version));
        MyAdapter adapter = new MyAdapter(lv, list);

        // Language names set chooseIdx to the clicked position. Other names are compared with the
        // same literals used to build the list, and a matching support row starts WebViewActivity
        // with that name as its title.
        adapter.setOnInnerItemClickListener((node, parent, view, position) -> {
            if (node.name.contains("English")) {
                chooseIdx = position;
            } else if (node.name.contains("Deutsch")) {
                chooseIdx = position;
            } else if (node.name.contains("Francais")) {
                chooseIdx = position;
            } else if (node.name.contains("Italiano")) {
                chooseIdx = position;
            } else if (node.name.contains("Espanol")) {
                chooseIdx = position;
            } else if (node.name == "Product suppport") {
                Intent intent = new Intent(MoreInformationActivity.this, WebViewActivity.class);
                intent.putExtra("title", node.name);
                intent.putExtra("url", "https://support.example/product-support/BTHS-TWS130-BLK");
                startActivity(intent);
            } else if (node.name == "Product registration") {
                Intent intent = new Intent(MoreInformationActivity.this, WebViewActivity.class);
                intent.putExtra("title", node.name);
                intent.putExtra("url", "https://support.example/product-registration");
                startActivity(intent);
            } else if (node.name == "Submit a ticket") {
                Intent intent = new Intent(MoreInformationActivity.this, WebViewActivity.class);
                intent.putExtra("title", node.name);
                intent.putExtra("url", "https://support.example/submit-a-ticket");
                startActivity(intent);
            } else if (node.name == "Check for firmware update") {
                Intent intent = new Intent(MoreInformationActivity.this, FirmwareUpdateActivity.class);
                intent.putExtra("device", mDevice);
                startActivity(intent);
            }

        });
        // Stores the notified language index in langIdx. A value above 0 rebinds the visible rows
        // so the binder recomputes chooseIdx from it.
        setOnLanugeListener(new BaseActivity.OnLanugeListener() {
            @Override
            public void onNotify(int language) {
                Log.e("notification get data:", language + "");
                langIdx = language;
                if (langIdx > 0) {
                    adapter.notifyDataSetChanged();
                }
            }
        });


        createBlueClient(mDevice, "moreinformation");

    }

    /**
     * Converts density-independent pixels to whole pixels, rounding to nearest: with density 2.0,
     * 20 dp gives 20 * 2.0 + 0.5 = 40.5, which the cast truncates to 40.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Tree node that adds only a display name to the Node id, parent, level, expand and choose
     * fields.
     */
    private class Item extends Node<Item> {

        String name;

        Item(int id, int pId, int level, boolean isExpand, boolean isChoosed, String name) {
            super(id, pId, level, isExpand, isChoosed);
            this.name = name;
        }

    }

    private class MyAdapter extends TreeListAdapter<Item> {

        MyAdapter(ListView lv, List<Item> nodes) {
            super(lv, nodes);
        }

        /**
         * Adds one view type to the base count because getItemViewType can return 1 for rows that
         * have children.
         */
        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {

            // Rows with children use type 1 and the arrow layout; all other rows use type 0 and
            // the layout with a trailing image.
            if (getItem(position).hasChild()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        protected Holder<Item> getHolder(int position) {

            if (getItemViewType(position) == 1) {
                return new Holder<Item>() {
                    private TextView tv;
                    private ImageView iv;


                    @Override
                    public void onBind(Item node, int position) {
                        iv.setVisibility(node.hasChild() ? View.VISIBLE : View.INVISIBLE);
                        if (node.isExpand()) {
                            iv.setBackgroundResource(R.mipmap.down_arrow);
                        } else {
                            iv.setBackgroundResource(R.mipmap.right_arrow);
                        }

                        RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                        // The indent grows one step per tree level: with density 2.0, a level-0
                        // row gets 40 px and a level-1 row gets 80 px.
                        iconLp.leftMargin = dip2px(20.0f) * (node.getLevel() + 1);
                        // Expanded rows get an icon 45 wide by 28 high and collapsed rows one 28
                        // wide by 45 high. These are raw pixels, not passed through dip2px.
                        if (node.isExpand()) {
                            iconLp.height = 28;
                            iconLp.width = 45;
                        } else {
                            iconLp.height = 45;
                            iconLp.width = 28;
                        }
                        iv.setLayoutParams(iconLp);
                        tv.setText(node.name + "");
                    }

                    @Override
                    public View createView() {

                        View view = View.inflate(MoreInformationActivity.this, R.layout.item_tree_list_has_child, null);
                        tv = view.findViewById(R.id.tvName);

                        return view;
                    }
                };
            } else {
                return new Holder<Item>() {
                    private TextView tv;
                    private ImageView ivRadio;


                    @Override
                    public void onBind(Item node, int position) {

                        Log.e("extendlefttap", "extendlefttap");
                        tv.setText(node.name);
                        RelativeLayout.LayoutParams nameLp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                        // Leaf names are indented three steps past their level. dip2px(10) rounds
                        // first, so with density 2.0 a level-0 row gets 20 * 3 = 60 px.
                        nameLp.leftMargin = dip2px(10.0f) * (node.getLevel() + 3);
                        tv.setLayoutParams(nameLp);
                        ivRadio.setVisibility(View.VISIBLE);

                        // When no language has been notified yet, the saved language index is
                        // read, defaulting to 1 if none was stored.
                        if (langIdx < 1) {
                            SharedPreferences sharedPreferences = getSharedPreferences("sp_name", Context.MODE_PRIVATE);
                            if (sharedPreferences != null) {
                                langIdx = sharedPreferences.getInt("language", 1);
                            }
                        }
                        // chooseIdx is derived from the language only while it is unset, so a
                        // position already picked by a click survives later binds. Language index
                        // 1 gives 3, and 2 gives 4.
                        if (chooseIdx < 1) {
                            if (langIdx > 0)
                                chooseIdx = langIdx + 2;
                        }
                        // The three support rows get an arrow image; other rows are not changed
                        // here.
                        if (tv.getText() == "Product suppport" || tv.getText() == "Product registration" || tv.getText() == "Submit a ticket") {
                            ivRadio.setImageResource(R.mipmap.right_arrow);
                        }
                        // The version row is centred and shows the blank image. Every other row
                        // has its gravity reset so that a reused view does not stay centred.
                        if (node.name == version) {
                            tv.setGravity(Gravity.CENTER);
                            ivRadio.setImageResource(R.mipmap.none);
                        } else {
                            tv.setGravity(Gravity.NO_GRAVITY);
                        }

                    }

                    @Override
                    public View createView() {

                        // Views are looked up once per created row and kept in the holder fields
                        // for each later onBind.
                        View view = View.inflate(MoreInformationActivity.this, R.layout.item_tree_list_no_child, null);
                        ivRadio = view.findViewById(R.id.ivRadio);
                        tv = view.findViewById(R.id.tvName);

                        return view;
                    }
                };
            }
        }
    }
}
