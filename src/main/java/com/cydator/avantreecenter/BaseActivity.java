/*
 * Serves as the common base screen for the headset app: one static QCYHeadsetClient is shared by
 * every instance, connected through createBlueClient, and after it reports state 2 it is asked for
 * data chosen by the stored page string in sendrequest. Answers arrive through the HeadsetListener
 * callbacks, which look up views by id in whatever layout the subclass inflated and update them
 * only when those views exist, or hand off to a registered listener. Once connected, location
 * updates start when permission is held; fixes inside a fixed latitude/longitude box are shifted
 * by transform, then persisted with the device name in shared preferences. EQ edits go the other
 * way through postEQdata, which persists the band bytes and writes them to the headset.
 */
package com.cydator.avantreecenter;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.renmeza.qcylibrary.HeadsetListener;
import com.renmeza.qcylibrary.QCYHeadsetClient;

import java.util.HashMap;
import java.util.List;

import static com.renmeza.qcylibrary.QCYHeadsetClient.EQTYPE_BASS;
import static com.renmeza.qcylibrary.QCYHeadsetClient.EQTYPE_CLASSICAL;
import static com.renmeza.qcylibrary.QCYHeadsetClient.EQTYPE_DEFAULT;
import static com.renmeza.qcylibrary.QCYHeadsetClient.EQTYPE_POP;
import static com.renmeza.qcylibrary.QCYHeadsetClient.EQTYPE_ROCK;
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

public class BaseActivity extends PermissionsActivity implements HeadsetListener {

    public Context mContext;
    /**
     * Static, so the adapter and the headset client below are shared by all screens built on this
     * class rather than recreated per screen.
     */
    public static BluetoothAdapter mBluetoothAdapter;
    public Button backbnt;
    public int eqdatamode;
    public TextView titleview;
    /**
     * Created lazily by the first createBlueClient call and reused afterwards; sendrequest and
     * postEQdata dereference it, so they must only run after that call.
     */
    public static QCYHeadsetClient qcyHeadsetManager;
    private BluetoothManager mBluetoothManager;
    /**
     * Page tag remembered by createBlueClient and sendrequest so that the reads issued after a
     * later connection match the screen that asked for them.
     */
    String mType;
    BluetoothDevice mDevice;
    public static final int ACTION_REQUEST_PERMISSIONS = 102;
    private String[] mPermissions;
    private EQView eqView;
    public Data app;
    public Location mLocation;
    private MyLocationListener mLocationListener;
    public LocationManager mLocationManager;
    public Criteria mCriteria;
    public String mLocationProvider;
    /**
     * Set in onStop only when no foreground process of this package remains, and cleared by the
     * next onResume; being static, moving between this app's own screens leaves it unchanged.
     */
    public static boolean isBackend;
    public static int isConnNotify;
    ImageView leftBatterImg;
    ImageView rightBatterImg;
    TextView leftBatteryText;
    TextView rightBatteryText;
    TextView leftBatteryLabelText;
    TextView rightBatteryLabelText;

    /**
     * Display texts copied into the label fields below by onButtonFunctionChange.
     */
    public static final String singleclick = "Single click";
    public static final String playandpause = "Play/Pause + Answer phone";
    public static final String decraseevoulm = "Decrease volume";
    public static final String increasevoulm = "Increase volume";
    public static final String prevoustrack = "Previous track";
    public static final String nexttrack = "Next track";
    public static final String doubleclick = "Double click";
    public static final String tvmode = "Video mode (reduced latency)";
    public static final String soundassistant = "Siri/Google Assistant";
    public static final String off = "Disable";
    public static final String left = "Left";
    public static final String right = "Right";
    public static final String longpress = "Long press";

    public OnLanugeListener mLanugeListener;
    public OnButtonListener mButtonListener;

    /**
     * Each label field holds either its matching display text or an empty string after
     * onButtonFunctionChange, so a non-empty value marks which function the device reports for
     * that key; the button listener reads them.
     */
    String R_single_play;
    String R_single_increatevolumn;
    String R_single_nexttrack;
    String R_single_disable;

    String L_single_play;
    String L_single_decreatevolumn;
    String L_single_prevoustrack;
    String L_single_disable;


    // double click
    String R_double_tv;
    String R_double_assistant;
    String R_double_increatevolumn;
    String R_double_play;
    String R_double_disable;

    String L_double_tv;
    String L_double_assistant;
    String L_double_decreatevolumn;
    String L_double_play;
    String L_double_disable;


    // long press
    String R_longpress_assistant;
    String R_longpress_nexttrack;
    String R_longpress_disable;

    String L_longpress_assistant;
    String L_longpress_prevoustrack;
    String L_longpress_disable;
    int langIdx;


    /**
     * Called once onButtonFunctionChange has rebuilt all label fields, so a listener can refresh
     * its view from them.
     */
    public interface OnButtonListener {
        public void onNotify();
    }

    public interface OnLanugeListener {
        void onNotify(int a);
    }

    /**
     * The resources configuration is replaced with a freshly defaulted Configuration before
     * setContentView, so the layout inflates against that configuration instead of the one the
     * activity started with.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        getSupportActionBar().hide();
        setContentView(R.layout.activity_base);
        app = (Data) getApplication();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // 判断程序是否在后台
        if (!isAppOnForeground()) {
            isBackend = true;
            Log.e("Cydator_Headset", "进入 mLeScanCallback 后台");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mLocationManager is always assigned in getLocation before the listener is created, so it
        // is non-null whenever a listener exists.
        if (mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isBackend == true) {
            isBackend = false;
            Log.e("Cydator_Headset", "进入 mLeScanCallback 前台");
        }
    }

    /**
     * 判断某一应用是否正在前台运行
     */
    public boolean isAppOnForeground() {
        // Scans the running processes for one whose name equals this package and whose importance
        // is IMPORTANCE_FOREGROUND; a null process list counts as not in the foreground.
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks GPS over the network provider when both are enabled, overriding whatever
     * getBestProvider chose, and asks for updates at most every 6000 ms and after at least 1.0 m
     * of movement; with neither enabled, only the delayed fallback below can start updates.
     */
    public void getLocation() {
        // 获取地理位置管理器
        mLocationManager = (LocationManager) this.getSystemService(Context
                .LOCATION_SERVICE);
        // Each connection starts a new listener, so the previous one is removed first.
        if (mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        mLocationListener = new MyLocationListener();
        // 创建一个Criteria对象
        mCriteria = new Criteria();
        // 设置高精确度
        mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        mLocationProvider = mLocationManager.getBestProvider(mCriteria, true);
        List<String> providers = mLocationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            // 如果是GPS
            mLocationProvider = LocationManager.GPS_PROVIDER;
            startRequestLocationUpdates(LocationManager.GPS_PROVIDER, 6000,
                    (float) 1.0);
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            // 如果是网络
            mLocationProvider = LocationManager.NETWORK_PROVIDER;
            startRequestLocationUpdates(LocationManager.NETWORK_PROVIDER, 6000,
                    (float) 1.0);
        }
        // If no fix has arrived after 1000 ms, network updates are also requested on the same
        // listener, unless the screen has been destroyed by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLocation == null && !isDestroyed()) {
                    mLocationProvider = LocationManager.NETWORK_PROVIDER;
                    startRequestLocationUpdates(LocationManager.NETWORK_PROVIDER, 6000,
                            (float) 1.0);
                }
            }
        }, 1000);
    }

    /**
     * All requests share the single current listener, so one removeUpdates call in getLocation or
     * onDestroy cancels every provider started here.
     */
    private void startRequestLocationUpdates(String provider, long minTime, float minDistance) {

        mLocationManager.requestLocationUpdates(provider, minTime, minDistance, mLocationListener);
    }

    /**
     * Keeps the latest fix in mLocation, which the delayed fallback in getLocation tests, and
     * saves it only while the headset is connected over BLE.
     */
    class MyLocationListener implements LocationListener {

        // 位置发生改变后调用
        @Override
        public void onLocationChanged(Location location) {
            mLocation = location;
            Log.e("longitue", location.getLongitude() + "");
            Log.e("latitude", location.getLatitude() + "");
            if (qcyHeadsetManager.isBleConnected()) {
                saveLocation(mLocation);
            }
        }

        // provider 被用户关闭后调用 因为GPS或者 Network Provide在用户将其关闭后该方法就会被调用.
        @Override
        public void onProviderDisabled(String provider) {

        }

        // provider 被用户开启后调用. 当系统设置改变后，如果用户开启了一次GPS或者Network Provider，那么该方法就会被调用
        @Override
        public void onProviderEnabled(String provider) {

        }

        // provider 的在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    /**
     * Views are looked up on every call because each subclass inflates its own layout; a missing
     * right or left text view skips that side, while the label and image views are assumed present
     * whenever the text view is. A level of 15 shows red, 20 or above shows green, and 0 or below
     * hides the number and shows the gray icon.
     */
    @Override
    public void onBatteryChange(int leftBattery, int rightBattery, int boxBattery, boolean isLeftCharge, boolean inRightCharge, boolean isBoxCharge) {
        Log.e("leftBatteryText", "leftBatteryText " + leftBattery);
        Log.e("rightBatteryText", "rightBatteryText " + rightBattery);

        rightBatteryLabelText = findViewById(R.id.Label_R_ID);
        leftBatteryLabelText = findViewById(R.id.Label_L_ID);
        rightBatteryText = findViewById(R.id.rightBatteryTxt);
        leftBatteryText = findViewById(R.id.leftBatteryTxt);
        rightBatterImg = findViewById(R.id.image_r_battery);
        leftBatterImg = findViewById(R.id.image_l_battery);

        if (rightBatteryText != null) {
            if (rightBattery > 0 && rightBattery < 20) {//红色
                rightBatteryText.setText(rightBattery + "");
                rightBatteryText.setVisibility(View.VISIBLE);
                rightBatteryText.setTextColor(getResources().getColor(R.color.colorRed));
                rightBatteryLabelText.setTextColor(getResources().getColor(R.color.colorRed));
                rightBatterImg.setImageResource(R.mipmap.red_battery);

            } else if (rightBattery >= 20) {//绿色
                rightBatteryText.setText(rightBattery + "");
                rightBatteryText.setVisibility(View.VISIBLE);
                rightBatteryText.setTextColor(getResources().getColor(R.color.colorGreen));
                rightBatteryLabelText.setTextColor(getResources().getColor(R.color.colorGreen));
                rightBatterImg.setImageResource(R.mipmap.light_battery);
            } else {
                rightBatteryText.setVisibility(View.INVISIBLE);
                rightBatteryText.setTextColor(getResources().getColor(R.color.colorWhite));
                rightBatteryLabelText.setTextColor(getResources().getColor(R.color.colorWhite));
                rightBatterImg.setImageResource(R.mipmap.gray_battery);
            }

        }
        if (leftBatteryText != null) {
            if (leftBattery > 0 && leftBattery < 20) {//红色
                leftBatteryText.setText(leftBattery + "");
                leftBatteryText.setVisibility(View.VISIBLE);
                leftBatteryText.setTextColor(getResources().getColor(R.color.colorRed));
                leftBatteryLabelText.setTextColor(getResources().getColor(R.color.colorRed));
                leftBatterImg.setImageResource(R.mipmap.red_battery);

            } else if (leftBattery >= 20) {//绿色
                leftBatteryText.setText(leftBattery + "");
                leftBatteryText.setVisibility(View.VISIBLE);
                leftBatteryText.setTextColor(getResources().getColor(R.color.colorGreen));
                leftBatteryLabelText.setTextColor(getResources().getColor(R.color.colorGreen));
                leftBatterImg.setImageResource(R.mipmap.light_battery);
            } else {
                leftBatteryText.setText(leftBattery + "");
                leftBatteryText.setVisibility(View.INVISIBLE);
                leftBatteryText.setTextColor(getResources().getColor(R.color.colorWhite));
                leftBatteryLabelText.setTextColor(getResources().getColor(R.color.colorWhite));
                leftBatterImg.setImageResource(R.mipmap.gray_battery);
            }

        }


    }

    @Override
    public void onVersionReceive(String bin, String dfu) {
        // Only the second version string is stored; the first is ignored.
        app.setVersion(dfu);
    }

    /**
     * Three cases: no client yet creates one and connects; an existing but unconnected client
     * reconnects; a connected client skips connecting and sends the page's requests at once. In
     * the first two cases the requests follow later from onConnectionStateChange using the mType
     * stored here, and saveDeviceName there relies on mDevice set here.
     */
    public void createBlueClient(BluetoothDevice device, String page) {
        mDevice = device;
        mType = page;
        Log.e("createconn", "current connt status:" + (qcyHeadsetManager != null ? qcyHeadsetManager.getConnectState() : null));
        if (qcyHeadsetManager == null) {
            qcyHeadsetManager = new QCYHeadsetClient(this);
            qcyHeadsetManager.connectDevice(mDevice.getAddress());
            qcyHeadsetManager.setListener(this);
        } else {
            if (qcyHeadsetManager.isBleConnected() == false) {
                Log.e("createconn", "obj:" + qcyHeadsetManager + "mac:" + mDevice.getAddress() + " page:" + page);
                qcyHeadsetManager.connectDevice(mDevice.getAddress());
                qcyHeadsetManager.setListener(this);
            } else {
                sendrequest(mType);

                Log.e("createconn 不创建直发请求", "obj:" + qcyHeadsetManager + "mac:" + mDevice.getAddress() + " page:" + page);
            }
        }
    }

    /**
     * The device's array replaces eqData, so later postEQdata edits modify this array. All six
     * preset buttons are reset to their plain images before the one for the reported mode is
     * highlighted; mode -1 selects the sixth button, and any other unlisted mode leaves none
     * highlighted. Nothing happens on screens without the eq_obj view.
     */
    @Override
    public void onEQDataChange(int mode, byte[] eq) {

        eqData = eq;
        Log.e("eqdata index" + mode, eq + "");
        eqView = findViewById(R.id.eq_obj);
        if (eqView != null) {
            sysEqButton[0] = findViewById(R.id.eq_bn_1);
            sysEqButton[0].setImageResource(R.mipmap.eq_1);
            sysEqButton[1] = findViewById(R.id.eq_bn_2);
            sysEqButton[1].setImageResource(R.mipmap.eq_2);
            sysEqButton[2] = findViewById(R.id.eq_bn_3);
            sysEqButton[2].setImageResource(R.mipmap.eq_3);
            sysEqButton[3] = findViewById(R.id.eq_bn_4);
            sysEqButton[3].setImageResource(R.mipmap.eq_4);
            sysEqButton[4] = findViewById(R.id.eq_bn_5);
            sysEqButton[4].setImageResource(R.mipmap.eq_5);
            sysEqButton[5] = findViewById(R.id.eq_bn_6);
            sysEqButton[5].setImageResource(R.mipmap.eq_6);

            if (mode == EQTYPE_DEFAULT) {
                sysEqButton[0].setImageResource(R.mipmap.eq_1_choosed);
            } else if (mode == EQTYPE_BASS) {
                sysEqButton[1].setImageResource(R.mipmap.eq_2_choosed);
            } else if (mode == EQTYPE_ROCK) {
                sysEqButton[2].setImageResource(R.mipmap.eq_3_choosed);
            } else if (mode == EQTYPE_CLASSICAL) {
                sysEqButton[3].setImageResource(R.mipmap.eq_4_choosed);
            } else if (mode == EQTYPE_POP) {
                sysEqButton[4].setImageResource(R.mipmap.eq_5_choosed);
            } else if (mode == -1) {
                sysEqButton[5].setImageResource(R.mipmap.eq_6_choosed);
            }
            eqView.setEqGrid(mode, eqData);
        }
    }

    @Override
    public void onError(int err) {
        Log.e("DemoTestActivity", "onError " + err);
    }

    /**
     * On connection the page's requests are sent and the device name saved first; location
     * tracking starts only when fine location is already granted, otherwise only the permission
     * request is made here.
     */
    @Override
    public void onConnectionStateChange(String macAddress, int state) {
        Log.e("createconn2", "onConnectionStateChange " + state);
        // 2: 已连接
        if (state == 2) {

            // 连接成功后
            sendrequest(mType);
            saveDeviceName();
            boolean flag = ActivityCompat.checkSelfPermission(BaseActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!flag) {
                ActivityCompat.requestPermissions(BaseActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
            }
            if (flag) {
                getLocation();
            }
        }
    }


    /**
     * Keys arrive as numeric strings and values as function ids. Every label is cleared first so
     * that labels from an earlier report never linger, then each key/function pair sets at most
     * one label; pairs not listed leave all labels empty. Any exception, such as a non-numeric key
     * or an unset button listener, ends processing silently without notifying.
     */
    @Override
    public void onButtonFunctionChange(HashMap hashMap) {
        try {
            HashMap<String, Integer> funs = (HashMap<String, Integer>) hashMap;

            R_single_play = "";
            R_single_increatevolumn = "";
            R_single_nexttrack = "";
            R_single_disable = "";

            L_single_play = "";
            L_single_decreatevolumn = "";
            L_single_prevoustrack = "";
            L_single_disable = "";

            R_double_tv = "";
            R_double_assistant = "";
            R_double_increatevolumn = "";
            R_double_play = "";
            R_double_disable = "";

            L_double_tv = "";
            L_double_assistant = "";
            L_double_decreatevolumn = "";
            L_double_play = "";
            L_double_disable = "";

            R_longpress_assistant = "";
            R_longpress_nexttrack = "";
            R_longpress_disable = "";

            L_longpress_assistant = "";
            L_longpress_prevoustrack = "";
            L_longpress_disable = "";


            for (String s : funs.keySet()) {
                int keyId = Integer.parseInt(s);
                int funId = funs.get(s);

                // 功能码: 0 禁用, 1 播放/暂停, 2 上一曲, 3 下一曲, 4 语音助手, 5 增大音量, 6 减小音量, 7 视频模式

                if (keyId == KEYID_MUSIC_LEFT_SINGLE && funId == FUNID_PLAYPAUSE) {
                    L_single_play = playandpause;
                } else if (keyId == KEYID_MUSIC_LEFT_SINGLE && funId == FUNID_SUB) {
                    L_single_decreatevolumn = decraseevoulm;
                } else if (keyId == KEYID_MUSIC_LEFT_SINGLE && funId == FUNID_PERVIOUS) {
                    L_single_prevoustrack = prevoustrack;
                } else if (keyId == KEYID_MUSIC_LEFT_SINGLE && funId == FUNID_NONE) {
                    L_single_disable = off;
                }

                //--------------

                else if (keyId == KEYID_MUSIC_RIGHT_SINGLE && funId == FUNID_PLAYPAUSE) {
                    R_single_play = playandpause;
                } else if (keyId == KEYID_MUSIC_RIGHT_SINGLE && funId == FUNID_ADD) {
                    R_single_increatevolumn = increasevoulm;
                } else if (keyId == KEYID_MUSIC_RIGHT_SINGLE && funId == FUNID_NEXT) {
                    R_single_nexttrack = nexttrack;
                } else if (keyId == KEYID_MUSIC_RIGHT_SINGLE && funId == FUNID_NONE) {
                    R_single_disable = off;
                }

                //----------- 双击

                else if (keyId == KEYID_MUSIC_LEFT_DOUBLE && funId == FUNID_GAME) {
                    L_double_tv = tvmode;
                } else if (keyId == KEYID_MUSIC_LEFT_DOUBLE && funId == FUNID_ASSISTANT) {
                    L_double_assistant = soundassistant;
                } else if (keyId == KEYID_MUSIC_LEFT_DOUBLE && funId == FUNID_PLAYPAUSE) {
                    L_double_play = playandpause;
                } else if (keyId == KEYID_MUSIC_LEFT_DOUBLE && funId == FUNID_SUB) {
                    L_double_decreatevolumn = decraseevoulm;
                } else if (keyId == KEYID_MUSIC_LEFT_DOUBLE && funId == FUNID_NONE) {
                    L_double_disable = off;
                }

                //--------------
                else if (keyId == KEYID_MUSIC_RIGHT_DOUBLE && funId == FUNID_GAME) {
                    R_double_tv = tvmode;
                } else if (keyId == KEYID_MUSIC_RIGHT_DOUBLE && funId == FUNID_ASSISTANT) {
                    R_double_assistant = soundassistant;
                } else if (keyId == KEYID_MUSIC_RIGHT_DOUBLE && funId == FUNID_PLAYPAUSE) {
                    R_double_play = playandpause;
                } else if (keyId == KEYID_MUSIC_RIGHT_DOUBLE && funId == FUNID_ADD) {
                    R_double_increatevolumn = increasevoulm;
                } else if (keyId == KEYID_MUSIC_RIGHT_DOUBLE && funId == FUNID_NONE) {
                    R_double_disable = off;
                }

                //-------  长按
                else if (keyId == KEYID_MUSIC_LEFT_LONG && funId == FUNID_ASSISTANT) {
                    L_longpress_assistant = soundassistant;
                } else if (keyId == KEYID_MUSIC_LEFT_LONG && funId == FUNID_PERVIOUS) {
                    L_longpress_prevoustrack = prevoustrack;
                } else if (keyId == KEYID_MUSIC_LEFT_LONG && funId == FUNID_NONE) {
                    L_longpress_disable = off;
                }

                //----
                else if (keyId == KEYID_MUSIC_RIGHT_LONG && funId == FUNID_ASSISTANT) {
                    R_longpress_assistant = soundassistant;
                } else if (keyId == KEYID_MUSIC_RIGHT_LONG && funId == FUNID_NEXT) {
                    R_longpress_nexttrack = nexttrack;
                } else if (keyId == KEYID_MUSIC_RIGHT_LONG && funId == FUNID_NONE) {
                    R_longpress_disable = off;
                }
            }

            mButtonListener.onNotify();

        } catch (Exception e) {
        }

    }

    /**
     * Ten band values by default; onEQDataChange replaces this array with whatever length the
     * device sends.
     */
    public byte[] eqData = new byte[10];
    public static boolean mScanning = false;

    /**
     * A null page falls back to "eq". Battery is always requested; the checks then run in order,
     * so a page containing both "eq" and "main" only reads EQ. For example, "firmware" requests
     * the version and "moreinformation" requests nothing beyond the battery.
     */
    public void sendrequest(String page) {
        if (page == null) {
            page = "eq";
        }
        mType = page;
        if (page != null) {
            qcyHeadsetManager.setListener(this);
            qcyHeadsetManager.getBattery();
            if (mType.contains("eq")) {
                qcyHeadsetManager.readEQ();
            } else if (mType.contains("buttonsetting")) {
                qcyHeadsetManager.readButtonFunction();
            } else if (mType.contains("moreinformation")) {
            } else if (mType.contains("firmware") || mType.contains("main")) {
                qcyHeadsetManager.getVersion();
            }
        }
    }

    /**
     * Six slots matching the preset buttons eq_bn_1 to eq_bn_6, filled in onEQDataChange.
     */
    ImageView[] sysEqButton = new ImageView[6];


    /**
     * Fixes outside the box tested by outOfChina are stored as they are; fixes inside it are first
     * shifted by transform. The values are kept as decimal strings on the application object, then
     * written to the "location" preferences with apply, which saves in the background.
     */
    public void saveLocation(Location l) {
        if (app == null) {
            app = (Data) getApplication();
        }

        boolean flag = outOfChina(l.getLatitude(), l.getLongitude());
        if (flag) {
            Log.e("location", "long:" + l.getLatitude() + "jing:" + l.getLongitude());

            if (l != null) {
                app.setLat((l.getLatitude() + ""));
                app.setLng((l.getLongitude() + ""));
            }
        } else {
            Log.e("locationtransform", "long:" + l.getLatitude() + "jing:" + l.getLongitude());
            double ll[] = transform(l.getLatitude(), l.getLongitude());
            if (l != null) {
                app.setLat((ll[0] + ""));
                app.setLng((ll[1] + ""));
            }
            Log.e("locationtransform", "long:" + ll[0] + "jing:" + ll[1]);
        }

        SharedPreferences preferences = getSharedPreferences("location", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lat", app.getLat());
        editor.putString("lng", app.getLng());
        editor.apply();
        Log.e("locationtrans save", "long:" + app.getLat() + "jing:" + app.getLng());
    }

    /**
     * Constants used by transform and its helper functions; pi is written out to more digits than
     * a double can hold.
     */
    public static double pi = 3.14159265358979324;
    public static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
    public static double a = 6378245.0;
    public static double ee = 0.00669342162296594323;


    /**
     * 纬度
     */
    public static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 经度
     */
    public static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 判断是否在国内，不在国内则不做偏移
     */
    public static boolean outOfChina(double lat, double lon) {
        return (lon < 72.004 || lon > 137.8347) || (lat < 0.8293 || lat > 55.8271);
    }

    /**
     * Points outside the box come back unchanged. Otherwise the raw shifts are scaled by a
     * latitude-dependent factor built from a and ee. Traced for lat 35, lon 105: raw shifts are
     * -100 and 300, sin(35°) ≈ 0.5736 gives magic ≈ 0.997798, dLat ≈ -0.000901 and dLon ≈
     * 0.003286, so the result is about (34.999099, 105.003286).
     */
    public static double[] transform(double wgLat, double wgLon) {
        if (outOfChina(wgLat, wgLon)) {
            return new double[]{wgLat, wgLon};
        }
        double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
        double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
        double radLat = wgLat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = wgLat + dLat;
        double mgLon = wgLon + dLon;
        return new double[]{mgLat, mgLon};
    }

    /**
     * Needs a layout containing backbnt; a click finishes only the current screen.
     */
    public void regBackEvent() {
        backbnt = findViewById(R.id.backbnt);
        backbnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.finish();
            }
        });
    }


    /**
     * Overloads rather than overrides Activity.setTitle(CharSequence); a String argument selects
     * this version, which writes into the nav_title_txt view instead of the window title.
     */
    public void setTitle(String title) {
        titleview = findViewById(R.id.nav_title_txt);
        titleview.setText(title);
    }

    /**
     * The value is truncated toward zero when cast, so 3.7 becomes 3 and -2.5 becomes -2; index
     * must be within eqData. The whole array is saved as Base64 under "content" with commit, which
     * writes before returning, and is then sent to the headset in full.
     */
    public void postEQdata(int index, double pro) {
        eqData[index] = (byte) pro;


        Log.e("eq post index" + index, "value:" + pro);
        SharedPreferences preferences = getSharedPreferences("eq", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String data = new String(Base64.encode(eqData, Base64.DEFAULT));
        editor.putString("content", data);
        editor.commit();
        qcyHeadsetManager.setCustomer(eqData);
    }

    /**
     * Stores the listener in mLanugeListener.
     */
    public void setOnLanugeListener(OnLanugeListener mLanugeListener) {
        this.mLanugeListener = mLanugeListener;
    }

    /**
     * Must be set before button functions arrive, because onButtonFunctionChange calls it without
     * a null check.
     */
    public void setOnButtonListener(OnButtonListener l) {
        mButtonListener = l;
    }

    /**
     * Uses mDevice from createBlueClient, so it can only run after a device has been chosen; the
     * name is saved with apply, which writes in the background.
     */
    public void saveDeviceName() {
        SharedPreferences preferences;
        preferences = getSharedPreferences("device_name", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("device_name", mDevice.getName());
            editor.apply();
            Log.e("save device name ", "l:" + mDevice.getName());
        }
    }




}
