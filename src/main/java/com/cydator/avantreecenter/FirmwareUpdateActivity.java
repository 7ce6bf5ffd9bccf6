/*
 * Shows the firmware update screen for the device from the "device" extra. onCreate compares the
 * version stored under "version" in the "sp_name" preferences with the one reported by the
 * application object. If they match, it shows a no-new-version message and disables the update
 * button. If a device was given, tapping the button switches the screen to its updating state: the
 * button, status and message are hidden, and the product image, progress bar and updating texts
 * are shown. The private helpers build a simulated progress dialog, a one-button input dialog, and
 * two dialogs that show the layout_update_dialog view.
 */
package com.cydator.avantreecenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class FirmwareUpdateActivity extends BaseActivity {


    private TextView statusText;
    private TextView bnttext;
    private TextView updatemsgText;
    private TextView updatingtext;
    private TextView updatingtiptext;
    private ImageView img_update_firmware;
    private ImageView update_product_img;
    private ImageView  imageView4;

    /**
     * Both start as empty strings. Either can become null if getVersion or getString returns null,
     * which the null checks before comparing them handle.
     */
    private String newversion="";
    private String oldversion="";





    ProgressBar otaProgress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);

        regBackEvent();
        setTitle("Firmware update");

        mDevice = getIntent().getParcelableExtra("device");

        otaProgress = findViewById(R.id.ota_progress);
        statusText = findViewById(R.id.status_text);
        bnttext = findViewById(R.id.update_firmware_bnt_text);
        updatemsgText = findViewById(R.id.update_msg);
        updatingtext = findViewById(R.id.updateing_firmware_text);
        updatingtiptext = findViewById(R.id.update_tip_text);
        // The progress bar and updating texts start hidden, and the click handler reveals them.
        updatingtext.setVisibility(View.INVISIBLE);
        updatingtiptext.setVisibility(View.INVISIBLE);
        otaProgress.setVisibility(View.INVISIBLE);

        createBlueClient(mDevice,"firmware");

        img_update_firmware= findViewById(R.id.img_update_firmware);
        update_product_img = findViewById(R.id.update_product_img);
        imageView4 = findViewById(R.id.imageView4);


        // Falls back to the Application object, cast to Data, when app has not been set.
        if(app == null){ app = (Data) getApplication(); }
        if(app != null) {
            newversion  = app.getVersion();
        }

        SharedPreferences sp  = getSharedPreferences("sp_name", Context.MODE_PRIVATE);
        if(sp != null){
            // The default is the current app version, so with no stored version the two strings
            // match and the update button is disabled.
            oldversion = sp.getString("version",app.getVersion());
        }

        update_product_img.setVisibility(View.INVISIBLE);

                // Any difference between the two strings, in either direction, leaves the update
                // button enabled.
                if( oldversion != null && newversion != null && oldversion.equals(newversion) )
                {
                    statusText.setText(R.string.no_newversion_msg);
                    img_update_firmware.setImageResource(R.mipmap.pair_headphone);
                    bnttext.setTextColor(Color.WHITE);
                    img_update_firmware.setEnabled(false);
                    updatemsgText.setVisibility(View.INVISIBLE);
                    otaProgress.setVisibility(View.INVISIBLE);
                }

        img_update_firmware.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no device extra the tap does nothing. Otherwise it only switches which
                // views are visible.
                if(mDevice != null) {
                    updatingtext.setVisibility(View.VISIBLE);
                    updatingtiptext.setVisibility(View.VISIBLE);
                    bnttext.setVisibility(View.INVISIBLE);
                    img_update_firmware.setVisibility(View.INVISIBLE);
                    imageView4.setVisibility(View.INVISIBLE);
                    statusText.setVisibility(View.INVISIBLE);
                    updatemsgText.setVisibility(View.INVISIBLE);
                    update_product_img.setVisibility(View.VISIBLE);
                    otaProgress.setVisibility(View.VISIBLE);

                }

            }

        });

    }

    /**
     * Shows a horizontal progress dialog from 0 to 100 and advances it one step every 100 ms from
     * a background thread, so it fills in about 10 s and then cancels itself. i increases only
     * after a sleep completes, so an interrupted sleep is logged and that step is tried again.
     */
    private void showProgressDialog(){
        // 创建ProgressDialog对象
        final ProgressDialog progressDialog=new ProgressDialog(this);

        // 设置ProgressDialog 的进度为0
        progressDialog.setProgress(0);
        // 设置ProgressDialog 的标题
        progressDialog.setTitle("我是一个进度条Dialog");
        // 设置ProgressDialog 的进度条是横条形
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置ProgressDialog 的最大进度
        progressDialog.setMax(100);

        // 显示ProgressDialog
        progressDialog.show();

        // 启动一个新线程来模拟progressDialog 的任务
        new Thread(new Runnable() {

            public void run() {
                for (int i = 0; i < 100; ) {
                    try {
                        // 每次休眠100 毫秒
                        Thread.sleep(100);
                        // 让progressDialog 的进度提高
                        i++;
                        progressDialog.setProgress(i);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // 关闭progressDialog
                progressDialog.cancel();
            }
        }).start();
    }

    /**
     * Shows a titled dialog whose positive button handler does nothing, so tapping it just closes
     * the dialog.
     */
    private void showInputDialog() {
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
        inputDialog.setTitle("我是一个输入Dialog");
        inputDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Shows the layout_update_dialog view as the body of a dialog with an OK button that only
     * closes it.
     */
    private void showCustomizeDialog() {
        AlertDialog.Builder customizeDialog =
                new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.layout_update_dialog, null,false);

        customizeDialog.setView(dialogView);

        customizeDialog.setPositiveButton("OK",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
                }).show();

    }


    /**
     * Shows tiptext above the layout_update_dialog view in a dialog that cannot be cancelled, so
     * OK is the only way to close it. The custom title is an empty, centred TextView with its own
     * padding and text size.
     */
    private void showTip(String tiptext) {

        AlertDialog.Builder builder = new AlertDialog.Builder(FirmwareUpdateActivity.this);
        //设置积极(肯定/购买/确认)按钮的文本，以及点击监听器
        builder.setPositiveButton("OK",(dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog alertDialog = builder.create();

        //自定义alertdialog中的title字体大小以及颜色等
        TextView title = new TextView(FirmwareUpdateActivity.this);
        title.setPadding(10, 30, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);

        alertDialog.setCustomTitle(title);

        alertDialog.setMessage(tiptext);

        View dialogView = getLayoutInflater().inflate(R.layout.layout_update_dialog, null,false);
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.show();

        //修改按钮字体的大小颜色
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        positiveButtonLL.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        positiveButtonLL.width=ViewGroup.LayoutParams.MATCH_PARENT;
        positiveButtonLL.gravity = Gravity.CENTER;
        positiveButtonLL.setMargins(100, 20, 100, 10);
        btnPositive.setLayoutParams(positiveButtonLL);
        btnPositive.setTextColor(Color.BLUE);
        btnPositive.setTextSize(16);
    }



}
