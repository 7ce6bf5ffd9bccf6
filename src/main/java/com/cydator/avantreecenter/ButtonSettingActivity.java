/*
 * Builds a two-level tree of the earbuds' touch gestures (right and left; single, double, long)
 * and the functions each gesture can take, sends the tapped choice to the headset and marks the
 * current choices. onCreate connects with the device from the launch Intent, starts a 5-second
 * read check, builds the items and wires the adapter's inner click to setButtonFunction followed
 * by readButtonFunction. The OnButtonListener callback refreshes the adapter. Each bind then
 * colours a leaf's check mark by comparing its name with inherited per-gesture fields such as
 * R_single_play, so labels must match those values exactly.
 */
package com.cydator.avantreecenter;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import static com.renmeza.qcylibrary.QCYHeadsetClient.FUNID_ADD;
import static com.renmeza.qcylibrary.QCYHeadsetClient.FUNID_ASSISTANT;
import static com.renmeza.qcylibrary.QCYHeadsetClient.FUNID_GAME;
import static com.renmeza.qcylibrary.QCYHeadsetClient.FUNID_NEXT;
import static com.renmeza.qcylibrary.QCYHeadsetClient.FUNID_NONE;
import static com.renmeza.qcylibrary.QCYHeadsetClient.FUNID_PERVIOUS;
import static com.renmeza.qcylibrary.QCYHeadsetClient.FUNID_PLAYPAUSE;
import static com.renmeza.qcylibrary.QCYHeadsetClient.FUNID_SUB;
import static com.renmeza.qcylibrary.QCYHeadsetClient.KEYID_MUSIC_LEFT_DOUBLE;
import static com.renmeza.qcylibrary.QCYHeadsetClient.KEYID_MUSIC_LEFT_LONG;
import static com.renmeza.qcylibrary.QCYHeadsetClient.KEYID_MUSIC_LEFT_SINGLE;
import static com.renmeza.qcylibrary.QCYHeadsetClient.KEYID_MUSIC_RIGHT_DOUBLE;
import static com.renmeza.qcylibrary.QCYHeadsetClient.KEYID_MUSIC_RIGHT_LONG;
import static com.renmeza.qcylibrary.QCYHeadsetClient.KEYID_MUSIC_RIGHT_SINGLE;

public class ButtonSettingActivity extends BaseActivity  {
    int chooseIdx=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button_setting);
        regBackEvent();
        setTitle("Button Settings");
		final TextView tmprightBatteryText = this.findViewById(R.id.rightBatteryTxt);
		final TextView tmpleftBatteryText = this.findViewById(R.id.leftBatteryTxt);
        // The same device and the "buttonsetting" tag are passed to createBlueClient again when
        // the user presses OK in the failure dialog.
        mDevice = getIntent().getParcelableExtra("device");
        createBlueClient(mDevice,"buttonsetting");
        ListView lv = findViewById(R.id.setting_list_view);
		// A Handler built with no Looper argument posts to the current thread's Looper, which here
		// is the UI thread, so the delayed check may touch views and show a dialog.
		final Handler nHandler = new Handler();
		// If the screen is still open and neither battery label has any text 5 s after
		// connecting, the read is treated as failed. The dialog can only be closed with OK,
		// which calls createBlueClient again.
		nHandler.postDelayed(new Runnable(){
			public void run(){
				// The finishing and destroyed checks keep a dialog from being shown on a window
				// that is going away.
				if(!isFinishing()&&!isDestroyed()&&tmprightBatteryText.getText()==""&&tmpleftBatteryText.getText()==""){
					AlertDialog.Builder builder = new AlertDialog.Builder(ButtonSettingActivity.this);
					builder.setTitle("");
					builder.setMessage("Failure to read data, please close and re-open app.");
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							createBlueClient(mDevice,"buttonsetting");
						}
					});
					builder.show();	
				}
			}
		},5000);


        // Each Item is (id, parent id, level, expanded, chosen, label), and the ids 0 to 31 match
        // list positions. Level 0 rows are the sides (0 Right, 4 Left); level 1 rows are gestures
        // under them (1 to 3 under 0, 5 to 7 under 4) and start expanded; level 2 rows are the
        // selectable functions. For example, item 21 has parent 5, Left's Single click.
        List<Item> list = new ArrayList<Item>();
        list.add(new Item(0, 0, 0, false,false, "Right"));
        list.add(new Item(1, 0, 1, true,false, "Single click"));
        list.add(new Item(2, 0, 1, true,false, "Double click"));
        list.add(new Item(3, 0, 1, true,false, "Long press"));
        list.add(new Item(4, 0, 0, false,false, "Left"));
        list.add(new Item(5, 4, 1, true,false, "Single click"));
        list.add(new Item(6, 4, 1, true,false, "Double click"));
        list.add(new Item(7, 4, 1, true,false, "Long press"));

        list.add(new Item(8, 1, 2, false,false, "Play/Pause + Answer phone"));
        list.add(new Item(9, 1, 2, false,false, "Increase volume"));
        list.add(new Item(10, 1, 2, false,false, "Next track"));
        list.add(new Item(11, 1, 2, false,false, "Disable"));
        list.add(new Item(12, 2, 2, false,false, "Video mode (reduced latency)"));
        list.add(new Item(13, 2, 2, false,false, "Siri/Google Assistant"));
        list.add(new Item(14, 2, 2, false,false, "Play/Pause + Answer phone"));
        list.add(new Item(15, 2, 2, false,false, "Increase volume"));
        list.add(new Item(16, 2, 2, false,false, "Disable"));
        list.add(new Item(17, 3, 2, false,false, "Siri/Google Assistant"));
        list.add(new Item(18, 3, 2, false,false, "Next track"));
        list.add(new Item(19, 3, 2, false,false, "Disable"));

        list.add(new Item(20, 5, 2, false,false, "Play/Pause + Answer phone"));
        list.add(new Item(21, 5, 2, false,false, "Decrease volume"));
        list.add(new Item(22, 5, 2, false,false, "Previous track"));
        list.add(new Item(23, 5, 2, false,false, "Disable"));
        list.add(new Item(24, 6, 2, false,false, "Video mode (reduced latency)"));
        list.add(new Item(25, 6, 2, false,false, "Siri/Google Assistant"));
        list.add(new Item(26, 6, 2, false,false, "Play/Pause + Answer phone"));
        list.add(new Item(27, 6, 2, false,false, "Decrease volume"));
        list.add(new Item(28, 6, 2, false,false, "Disable"));
        list.add(new Item(29, 7, 2, false,false, "Siri/Google Assistant"));
        list.add(new Item(30, 7, 2, false,false, "Previous track"));
        list.add(new Item(31, 7, 2, false,false, "Disable"));


        // The adapter draws the tree into the ListView, starting from the flat list above.
        final MyAdapter adapter = new MyAdapter(lv, list);
        // function codes: 0 disable, 1 play/pause + answer, 2 previous track, 3 next track, 4 assistant, 5 volume up, 6 volume down, 7 video mode
        adapter.setOnInnerItemClickListener((node, parent, view, position) -> {
                Log.e("node =>","name:"+node.name+"=> pid:"+node.pId);
                if(node.name=="Play/Pause + Answer phone"){
                    if(node.pId ==1) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_RIGHT_SINGLE,FUNID_PLAYPAUSE);
                    else if(node.pId ==5) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_LEFT_SINGLE,FUNID_PLAYPAUSE);
                    else if(node.pId ==2) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_RIGHT_DOUBLE,FUNID_PLAYPAUSE);
                    else if(node.pId ==6) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_LEFT_DOUBLE,FUNID_PLAYPAUSE);
                }else if(node.name=="Video mode (reduced latency)"){
                    if(node.pId ==2) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_RIGHT_DOUBLE,FUNID_GAME);
                    else if(node.pId ==6) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_LEFT_DOUBLE,FUNID_GAME);
                }else if(node.name=="Siri/Google Assistant"){
                    if(node.pId ==2) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_RIGHT_DOUBLE,FUNID_ASSISTANT);
                    else if(node.pId ==6) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_LEFT_DOUBLE,FUNID_ASSISTANT);
                    else if(node.pId ==3) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_RIGHT_LONG,FUNID_ASSISTANT);  //右长按
                    else if(node.pId ==7) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_LEFT_LONG,FUNID_ASSISTANT);   //左长按
                }
                else if(node.name=="Disable"){
                    if(node.pId ==1) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_RIGHT_SINGLE,FUNID_NONE);
                    else if(node.pId ==5) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_LEFT_SINGLE,FUNID_NONE);
                    else if(node.pId ==2) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_RIGHT_DOUBLE,FUNID_NONE);
                    else if(node.pId ==3) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_RIGHT_LONG,FUNID_NONE); //右长按
                    else if(node.pId ==6) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_LEFT_DOUBLE,FUNID_NONE);
                    else if(node.pId ==7) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_LEFT_LONG,FUNID_NONE); //左长按
                }
                else if(node.name=="Increase volume"){
                    if(node.pId ==1) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_RIGHT_SINGLE,FUNID_ADD);
                    else if(node.pId ==2) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_RIGHT_DOUBLE,FUNID_ADD);
                }
                else if(node.name=="Decrease volume"){
                    if(node.pId ==5) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_LEFT_SINGLE,FUNID_SUB);
                    if(node.pId ==6) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_LEFT_DOUBLE,FUNID_SUB);
                }else if(node.name=="Next track"){
                    if(node.pId ==1) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_RIGHT_SINGLE,FUNID_NEXT);
                    if(node.pId ==3) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_RIGHT_LONG,FUNID_NEXT); //右长按
                }else if(node.name=="Previous track"){
                    if(node.pId ==5) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_LEFT_SINGLE,FUNID_PERVIOUS);
                    if(node.pId ==7) qcyHeadsetManager.setButtonFunction(KEYID_MUSIC_LEFT_LONG,FUNID_PERVIOUS); //左长按
                }
                qcyHeadsetManager.readButtonFunction();
        });
        // When the headset reports, every visible row is bound again, so the check marks re-read
        // the inherited per-gesture fields.
        setOnButtonListener(new OnButtonListener() {
            @Override
            public void onNotify() {
                adapter.notifyDataSetChanged();
            }
        });

    }
    /**
     * Tree node carrying the display label. The label is also the key for both the click dispatch
     * and the check-mark test, so changing its text changes behaviour.
     */
    private class Item extends Node<Item> {
        String name;

        public Item(int id, int pId, int level, boolean isExpand,boolean isChoosed, String name) {
            super(id, pId, level, isExpand,isChoosed);
            this.name = name;
        }
    }
    /**
     * Uses two row layouts: one for rows that have children, with an arrow icon, and one for
     * leaves, with a radio image.
     */
    private class MyAdapter extends TreeListAdapter<Item> {

        public MyAdapter(ListView tree, List<Item> roots) {
            super(tree, roots);
        }

        @Override
        public int getViewTypeCount() {
            // Adds one view type so the ListView recycles the two row layouts separately and never
            // hands a leaf view to a parent row.
            return super.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 means the row has children (a side or a gesture row); type 0 is a selectable
            // function leaf.
            return getItem(position).hasChild() ? 1 : 0;
        }

        @Override
        protected Holder<Item> getHolder(int position) {
            if (getItemViewType(position) != 1) {
                return new Holder<Item>() {
                    private TextView tv;//名字
                    private ImageView ivRadio;//没有子布局的是单选

                    @Override
                    public void onBind(Item node, int position) {
                        Log.e("extendlefttap", "extendlefttap");

                        tv.setText(node.name);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                        // The text is indented by (level + 2) × 10 dp. For a level 2 leaf at
                        // density 2.0, dip2px(10) is 20 px, so the margin is 4 × 20 = 80 px.
                        params.leftMargin = (node.getLevel() + 2) * dip2px(10);
                        tv.setLayoutParams(params);//设置边距

                            ivRadio.setVisibility(View.VISIBLE);

                            // Reset to grey on every bind, since a recycled row keeps the image of
                            // the row it last showed. Only a matching pair below turns it green.
                            ivRadio.setImageResource(R.mipmap.check_gray);
                            // A leaf turns green when its parent id is the gesture's row and its
                            // label is the same string as the inherited field for that gesture.
                            // For example, node 10, Next track under parent 1, is green when
                            // R_single_nexttrack holds that label.
                            if (node.pId ==1 && node.name== R_single_play) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==1 && node.name== R_single_increatevolumn) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==1 && node.name== R_single_nexttrack) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==1 && node.name== R_single_disable) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==5 && node.name== L_single_play) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==5 && node.name== L_single_decreatevolumn) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==5 && node.name== L_single_prevoustrack) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==5 && node.name== L_single_disable) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }

                            if (node.pId ==2 && node.name== R_double_tv) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==2 && node.name== R_double_assistant) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==2 && node.name== R_double_play) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==2 && node.name== R_double_increatevolumn) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==2 && node.name== R_double_disable) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==6 && node.name== L_double_tv) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==6 && node.name== L_double_assistant) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==6 && node.name== L_double_play) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==6 && node.name== L_double_decreatevolumn) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==6 && node.name== L_double_disable) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            //右长按
                            if (node.pId ==3 && node.name== R_longpress_assistant) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==3 && node.name== R_longpress_nexttrack) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==3 && node.name== R_longpress_disable) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            //左长按
                            if (node.pId ==7 && node.name== L_longpress_assistant) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==7 && node.name== L_longpress_prevoustrack) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                            if (node.pId ==7 && node.name== L_longpress_disable) {
                                ivRadio.setImageResource(R.mipmap.check_green);
                            }
                    }

                    @Override
                    public View createView() {
                        View view = View.inflate(ButtonSettingActivity.this, R.layout.item_tree_list_no_child, null);
                        tv = view.findViewById(R.id.tvName);
                        ivRadio = view.findViewById(R.id.ivRadio);
                        return view;
                    }

                };
            } else {
                return new Holder<Item>() {
                    private ImageView iv;//左方向图标
                    private TextView tv;//名字

                    @Override
                    public void onBind(final Item node, int position) {
                        iv.setVisibility(node.hasChild() ? View.VISIBLE : View.INVISIBLE);
                        // The down arrow marks an expanded row and the right arrow a collapsed
                        // one.
                        if (node.isExpand()) {
                            iv.setBackgroundResource(R.mipmap.down_arrow);
                        }else
                            iv.setBackgroundResource(R.mipmap.right_arrow);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                        // The icon is indented by (level + 2) × 20 dp and the text by (level + 2)
                        // × 10 dp. For example, a level 1 gesture row gets a 60 dp icon margin and
                        // a 30 dp text margin.
                        params.leftMargin = (node.getLevel() + 2) * dip2px(20);
                        if(node.isExpand()){
                            // These sizes are raw pixels, not converted by dip2px. The box is wide
                            // and short for the down arrow and narrow and tall for the right
                            // arrow.
                            params.height = 28;
                            params.width = 45;
                        }
                        else{
                            params.height = 45;
                            params.width = 28;
                        }
                        iv.setLayoutParams(params);//设置边距

                        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                        params2.leftMargin = (node.getLevel() + 2) * dip2px(10);
                        tv.setLayoutParams(params2);//设置边距
                        tv.setText("" + node.name);
                    }

                    @Override
                    public View createView() {
                        View view = View.inflate(ButtonSettingActivity.this, R.layout.item_tree_list_has_child, null);
                        iv = view.findViewById(R.id.ivIcon);
                        tv = view.findViewById(R.id.tvName);
                        return view;
                    }
                };
            }
        }
    }
    /**
     * Converts dp to pixels with the screen density, adding 0.5 before truncation so positive
     * results round to nearest. For example, 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75,
     * which becomes 26 px.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
