/*
 * Equalizer screen for a headset: it creates the inherited headset client for the device passed
 * in, wires six preset buttons, and lets the user edit a custom curve on the EQ view. Presets 1 to
 * 5 send a system EQ type and then call readEQ; preset 6 sends custom bytes loaded as Base64 from
 * the "eq" preferences, and edits on the view are sent through postEQdata. A receiver on ACTION
 * returns the user to ConnectionEntryActivity when a "nonelinked" message arrives. A five-second
 * check offers to recreate the client if both battery labels are still empty. Each selection first
 * resets all six icons, so only one shows as chosen.
 */
package com.cydator.avantreecenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import static com.renmeza.qcylibrary.QCYHeadsetClient.EQTYPE_BASS;
import static com.renmeza.qcylibrary.QCYHeadsetClient.EQTYPE_CLASSICAL;
import static com.renmeza.qcylibrary.QCYHeadsetClient.EQTYPE_DEFAULT;
import static com.renmeza.qcylibrary.QCYHeadsetClient.EQTYPE_POP;
import static com.renmeza.qcylibrary.QCYHeadsetClient.EQTYPE_ROCK;

//这界面中，app会检测连接，若无则直接跳转到ConnectionEntryActivity界面
public class EQActivity extends BaseActivity {
    public static final String ACTION="com.example.action";
    private ImageButton eq_bnt_1;
    private ImageButton eq_bnt_2;
    private ImageButton eq_bnt_3;
    private ImageButton eq_bnt_4;
    private ImageButton eq_bnt_5;
    private ImageButton eq_bnt_6;
    private EQView eqView;

    /**
     * Case-sensitive substring test on the "msg" extra; a match opens the connection entry screen
     * and finishes this one.
     */
    BroadcastReceiver myBroadcastReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            if(msg.contains("nonelinked")){
                Intent intentN = new Intent(EQActivity.this,ConnectionEntryActivity.class);
                startActivity(intentN);
                EQActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eq_relate);
        LayoutInflater inflater=getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_eq_relate, null);

        @SuppressLint("WrongViewCast") LinearLayout draw =  view.findViewById(R.id.drawarea);

        regBackEvent();

        setTitle("Audio Features");
        eqdatamode = 1;

        eq_bnt_1 = findViewById(R.id.eq_bn_1);
        eq_bnt_2 = findViewById(R.id.eq_bn_2);
        eq_bnt_3 = findViewById(R.id.eq_bn_3);
        eq_bnt_4 = findViewById(R.id.eq_bn_4);
        eq_bnt_5 = findViewById(R.id.eq_bn_5);
        eq_bnt_6 = findViewById(R.id.eq_bn_6);

        // The device comes from the starting intent's "device" extra. The client is created for it
        // here, and the retry dialog below repeats the same createBlueClient call with tag "eq".
        mDevice=getIntent().getParcelableExtra("device");

        createBlueClient(mDevice,"eq");

        eqView = findViewById(R.id.eq_obj);

        // Declared final so the delayed check can read them later; this file only looks them up
        // and never writes their text.
        final TextView tmprightBatteryText = findViewById(R.id.rightBatteryTxt);
        final TextView tmpleftBatteryText = findViewById(R.id.leftBatteryTxt);

        // create the Handler

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() { // run after 5000ms
                // After 5000 ms, if the screen is still open and both battery labels are still
                // empty, no data has arrived yet. OK then recreates the client.
                if (!isFinishing() && !isDestroyed() && tmprightBatteryText.getText().length() == 0 && tmpleftBatteryText.getText().length() == 0) {

                    // The dialog cannot be dismissed without pressing OK, which rebuilds the
                    // client for the same device; the retry does not schedule a new five-second
                    // check.
                    AlertDialog.Builder builder = new AlertDialog.Builder(EQActivity.this);
                    builder.setTitle("");
                    builder.setMessage("Failure to read data, please close and re-open app");
                    builder.setCancelable(false);

                    builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            createBlueClient(mDevice,"eq");
                        }
                    });
                    builder.show();
                }
            }
        }, 5000);



        // Besides the steps the other presets share, preset 1 also calls getInitEQData(1), which
        // yields the all-zero table, before sending EQTYPE_DEFAULT.
        eq_bnt_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before highlighting so that exactly one preset icon shows as chosen.
                restoreUnchooseStatus();
                getInitEQData(1);
                eq_bnt_1.setImageResource(R.mipmap.eq_1_choosed);
                qcyHeadsetManager.setSystemEQ(EQTYPE_DEFAULT);
                qcyHeadsetManager.readEQ();
            }
        });

        // Presets 2 to 5 follow one pattern: reset icons, highlight their own button, send their
        // system EQ type, then request the EQ with readEQ.
        eq_bnt_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreUnchooseStatus();
                eq_bnt_2.setImageResource(R.mipmap.eq_2_choosed);
                qcyHeadsetManager.setSystemEQ(EQTYPE_BASS);
                qcyHeadsetManager.readEQ();
            }
        });

        eq_bnt_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreUnchooseStatus();
                eq_bnt_3.setImageResource(R.mipmap.eq_3_choosed);
                qcyHeadsetManager.setSystemEQ(EQTYPE_ROCK);
                qcyHeadsetManager.readEQ();
            }
        });

        eq_bnt_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreUnchooseStatus();
                eq_bnt_4.setImageResource(R.mipmap.eq_4_choosed);
                qcyHeadsetManager.setSystemEQ(EQTYPE_CLASSICAL);
                qcyHeadsetManager.readEQ();
            }
        });

        eq_bnt_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreUnchooseStatus();
                eq_bnt_5.setImageResource(R.mipmap.eq_5_choosed);
                qcyHeadsetManager.setSystemEQ(EQTYPE_POP);
                qcyHeadsetManager.readEQ();
            }
        });

        // The custom preset sends no system type; readUserEQ sends the saved custom bytes instead.
        eq_bnt_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreUnchooseStatus();
                eq_bnt_6.setImageResource(R.mipmap.eq_6_choosed);

                readUserEQ();

            }
        });

        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        registerReceiver(myBroadcastReceive,intentFilter);
        Log.i("广播","----注册广播");

        eqView.setPointList();

        if (eqView != null) {
            // Each edit on the view posts one band index and value through postEQdata and moves
            // the highlight to preset 6, since the curve is then custom rather than a system
            // preset.
            eqView.setOnEQListener(new EQView.OnEQListener() {
                @Override
                public void onEQPost(int selectIndex, double selectValue) {

                    postEQdata(selectIndex, selectValue);
                    restoreUnchooseStatus();
                    eq_bnt_6.setImageResource(R.mipmap.eq_6_choosed);
                }
            });
        }

        // Battery is requested last, after all listeners and the receiver are in place; the
        // delayed check above treats still-empty battery labels as no data.
        qcyHeadsetManager.getBattery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate; the two calls must stay paired.
        unregisterReceiver(myBroadcastReceive);
    }

    /**
     * Loads the custom curve from the "content" key of the "eq" preferences, stored as Base64. An
     * absent or empty value decodes to zero bytes, so ten zero bytes are encoded, saved with
     * commit (written before continuing) and decoded again, giving a ten-byte all-zero curve. The
     * bytes then go to setCustomer, followed by readEQ.
     */
    public void readUserEQ() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("eq",MODE_PRIVATE);

        String content = sharedPreferences.getString("content",""); //得到保存的内容
        byte[] eqData = Base64.decode(content.getBytes(), Base64.DEFAULT);

        if (eqData.length == 0) {
            byte[] eqdefaultData  = {0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
            SharedPreferences.Editor editor = sharedPreferences.edit();
            content = new String(Base64.encode(eqdefaultData, Base64.DEFAULT));
            editor.putString("content", content);
            editor.commit();

            eqData = Base64.decode(content.getBytes(), Base64.DEFAULT);
        }

        qcyHeadsetManager.setCustomer(eqData);

        qcyHeadsetManager.readEQ();
    }

    /**
     * Returns a new ten-entry table of band values for presets 1 to 6. Entries a case does not set
     * stay 0 from Java's array default: case 5 fills only the first five, and any other selectType
     * returns all zeros. Example: getInitEQData(3) gives 7, 6, 2, 1, -3, -4, 2, 1, 4, 5.
     */
    public int[] getInitEQData(int selectType) {

        int[] inteqData =new int[10];

        switch (selectType){
            case 1://0x01
                inteqData[0]=0;
                inteqData[1]=0;
                inteqData[2]=0;
                inteqData[3]=0;
                inteqData[4]=0;
                inteqData[5]=0;
                inteqData[6]=0;
                inteqData[7]=0;
                inteqData[8]=0;
                inteqData[9]=0;
                break;
            case 2://0x02
                inteqData[0]=8;
                inteqData[1]=7;
                inteqData[2]=5;
                inteqData[3]=4;
                inteqData[4]=0;
                inteqData[5]=0;
                inteqData[6]=0;
                inteqData[7]=0;
                inteqData[8]=0;
                inteqData[9]=0;
                break;
            case 3://0x03
                inteqData[0]=7;
                inteqData[1]=6;
                inteqData[2]=2;
                inteqData[3]=1;
                inteqData[4]=-3;
                inteqData[5]=-4;
                inteqData[6]=2;
                inteqData[7]=1;
                inteqData[8]=4;
                inteqData[9]=5;
                break;
            case 4://0x04
                inteqData[0]=6;
                inteqData[1]=7;
                inteqData[2]=0;
                inteqData[3]=3;
                inteqData[4]=4;
                inteqData[5]=0;
                inteqData[6]=0;
                inteqData[7]=0;
                inteqData[8]=0;
                inteqData[9]=0;
                break;
            case 5://0x05
                inteqData[0]=0;
                inteqData[1]=4;
                inteqData[2]=0;
                inteqData[3]=-4;
                inteqData[4]=0;
                break;
            case 6://0x06
                inteqData[0]=4;
                inteqData[1]=0;
                inteqData[2]=-4;
                inteqData[3]=-2;
                inteqData[4]=4;
                inteqData[5]=0;
                inteqData[6]=0;
                inteqData[7]=0;
                inteqData[8]=0;
                inteqData[9]=0;
                break;
        }

        return inteqData;
    }

    /**
     * Puts all six buttons back to their unselected icons; callers then mark the chosen one.
     */
    public void restoreUnchooseStatus() {
        eq_bnt_1.setImageResource(R.mipmap.eq_1);
        eq_bnt_2.setImageResource(R.mipmap.eq_2);
        eq_bnt_3.setImageResource(R.mipmap.eq_3);
        eq_bnt_4.setImageResource(R.mipmap.eq_4);
        eq_bnt_5.setImageResource(R.mipmap.eq_5);
        eq_bnt_6.setImageResource(R.mipmap.eq_6);
    }
}
