/*
 * Drives a trailer-light test screen. It scans for Bluetooth LE devices, connects to the one
 * picked from a list, and then polls one characteristic every 500 ms. The connection walks a fixed
 * chain: uiAvailableServices takes the fourth cached service, uiCharacteristicForService takes its
 * first characteristic, and uiCharacteristicsDetails starts the poll. Each changed eight-character
 * value goes to processData, which reads single positions according to the stored connection type
 * "1" to "4". From them it shows lamp images on the truck view, ticks checkboxes on the connector
 * panel and, through showstatus3, cycles label texts. The settings layout stores the pin type as a
 * radio-button id through AppUtils, and static fields such as pintype, arry1 and countDownTimer
 * carry state between these steps.
 */
package com.quaravex.bluetoothtrailer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own BLE callback receiver, zoom-animation listener and click listener for the scan
 * and disconnect buttons; the BleWrapper is built with this activity as both context and
 * callbacks.
 */
public class ScanningActivity extends Activity implements BleWrapperUiCallbacks,
        Animation.AnimationListener, View.OnClickListener {

    /**
     * Request code for the system enable-Bluetooth prompt, used by onCreate, onResume and
     * scanDevice alike.
     */
    private static final int ENABLE_BT_REQUEST_ID = 1;
    /**
     * AuxillaryLight and BackupLight show their state by background drawable, buttonbg2 when off
     * and bottomlight when on, while the six ImageViews on the next line show theirs by
     * visibility.
     */
    Button AuxillaryLight, BackupLight, LabelText;
    ImageView RightTurnLight, LeftTurnLight, RightRunningLight, LeftRunningLight, RightBrakeLight, LeftBrakeLight;
    LinearLayout car_layout, connectorlayout;
    Animation animZoomIn;
    ImageView imageView;
    /**
     * Next arry1 index the label cycle shows; each startLabelCycle resets it to 1 and each tick
     * advances it by one.
     */
    public static int labelIndex = 1;
    LinearLayout layout;
    public LinearLayout leftView, rightView;
    public ProgressBar progress, pg_bar;
    public Vibrator vib;
    Button current_view, scanbutton, disconnectbutton;
    /**
     * flag true means the connector panel is closed, so the next onSetting tap opens it through
     * leftviewenable.
     */
    public boolean flag = true, stat = true;
    public AlertDialog alertdialog;
    /**
     * True while a tap in the device list should stop scanning and connect; the first tap clears
     * it and a disconnect sets it again.
     */
    private boolean mScanning = true; // initial scan start
    private DeviceListAdapter mDevicesListAdapter = null;
    private ListView list, mListView;
    private BleWrapper mBleWrapper = null;
    /**
     * Label cycle timer. Being static it is shared by every instance, and processData, both
     * disconnect paths and onDestroy cancel it.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Non-null while the electric-brake warning countdown runs; showstatus3 starts a new one only
     * when this is null.
     */
    private CountDownTimer Timer_check_brake;

    public BluetoothDevice device;
    public TextView status;
    /**
     * Poll timer. Starting with an idle Timer lets onDisconnect and onDestroy cancel it before any
     * polling has begun; uiCharacteristicsDetails replaces it with the live one.
     */
    public Timer t = new Timer();
    /**
     * Number of checkboxes on the connector panel now built, set by dynamicCheckbox and looped
     * over by the Clear button.
     */
    int Array_Count = 0;
    CheckBox checkBox[];
    /**
     * Set once uiInitialize has bound the homepage views; onResume checks it before touching
     * mListView.
     */
    private boolean uiflag = false;


    /**
     * When true, the next poll tick runs processData even if the value did not change, and then
     * clears the flag.
     */
    private boolean savestatus = false;
    /**
     * Set by the Clear button so the next poll tick re-applies the current value and ticks the lit
     * checkboxes again.
     */
    private boolean clearClicked = false;

    private ServicesListAdapter mServicesListAdapter = null;
    private CharacteristicsListAdapter mCharacteristicsListAdapter = null;
    private CharacteristicDetailsAdapter mCharDetailsAdapter = null;
    private RadioGroup radiobuttongroup;
    AppUtils utils;
    int selected;
    static int labelCycleMillis;
    /**
     * Indices 1 to 4 hold value positions 7, 6, 4 and 3, written by showstatus3; checkbrake keeps
     * reading index 1 for position 7.
     */
    static String showlight[] = new String[25];
    /**
     * Connector type "1" to "4" taken from the settings radio buttons and stored through
     * utils.setConnectionType.
     */
    public static String pintype;
    /**
     * Per-type copies of the value positions processData reads, sized 3, 5, 6 and 6 to match how
     * many positions each connector type uses.
     */
    String[] fourpinarray = new String[3];
    String[] sixpinarray = new String[5];
    String[] sevenpinroundarray = new String[6];
    String[] sevenpinbladearray = new String[6];
    String[] labelchangearray = {"0", "0", "0", "0"};
    /**
     * Labels of the connector panel now built. checkBox[i] shows Str_Array[i], so the checkbox
     * indices used in processData follow this order.
     */
    String[] Str_Array;
    /**
     * Label texts cycled by startLabelCycle, filled from index 1. Index 0 is never written.
     */
    static String[] arry1 = new String[25];
    String text;

    /**
     * Request code shared by the runtime permission request and its answer.
     */
    private int REQUEST_CODE = 5374;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Permissions are requested before super.onCreate. The answer arrives later in
        // onRequestPermissionsResult, so nothing below waits for it.
        checkForPermissions();
        super.onCreate(savedInstanceState);
        utils = new AppUtils(this);
        // saveforsevenpin stores the radio2 id as pin type, sets connection type "3" and shows the
        // homepage before the stored pin type is read below.
        saveforsevenpin();
        // With a stored pin type of 0 the settings layout replaces the homepage, and uiInitialize
        // is not run again on this path.
        if (utils.getPinType() == 0) {
            setContentView(R.layout.setting);
            utils.setPinType(3);
        } else {
            setContentView(R.layout.homepage);
            current_view = findViewById(R.id.settingsbutton);
            current_view.setText(R.string.connector_view);
            current_view.setTextColor(Color.WHITE);
            uiInitialize();
        }
        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Loaded once here and reused by every pin popup that dialogView opens.
        animZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        animZoomIn.setAnimationListener(this);
        if (mBleWrapper == null) {
            mBleWrapper = new BleWrapper(this, this);
        }
        // bleMissing calls finish, which ends the activity only after onCreate returns, so the
        // steps below still run in this call.
        if (mBleWrapper.checkBleHardwareAvailable() == false) {
            bleMissing();
        }
        // The enable prompt is started but not awaited; onResume asks again whenever Bluetooth is
        // still off.
        if (mBleWrapper.isBtEnabled() == false) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
        }
        mBleWrapper.initialize();

        mDevicesListAdapter = new DeviceListAdapter(this);
        if (mBleWrapper == null) {
            mBleWrapper = new BleWrapper(this, this);
        }
        // If initialize reports failure, the activity is finished.
        if (mBleWrapper.initialize() == false) {
            finish();
        }
        // Each adapter is created once and then reused for every connection; only the details
        // adapter is given the wrapper.
        if (mServicesListAdapter == null) {
            mServicesListAdapter = new ServicesListAdapter(this);
        }
        if (mCharacteristicsListAdapter == null) {
            mCharacteristicsListAdapter = new CharacteristicsListAdapter(this);
        }
        if (mCharDetailsAdapter == null) {
            mCharDetailsAdapter = new CharacteristicDetailsAdapter(this, mBleWrapper);
        }
    }

    /**
     * Request permissions from the user (at runtime, for API 23 and above)
     */
    private void checkForPermissions() {
        // Runtime permissions exist only from API 23 (M); on older versions nothing is requested
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.VIBRATE,
                    Manifest.permission.BLUETOOTH_ADMIN};
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    /**
     * Asks for the permissions again while any of them is still not granted, unless one was denied
     * for good ("never ask again") or the answer is empty because the request was cut short, as
     * when one is still open after a rotation. Such a request is answered at once, so asking again
     * would loop.
     *
     * @param requestCode  request id (from `checkForPermissions`)
     * @param permissions  requested permission
     * @param grantResults user grant result
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !shouldShowRequestPermissionRationale(permissions[i])) {
                return;
            }
        }
        // All seven permissions are checked again here, not only those in this answer, and any one
        // still missing triggers a fresh request.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            checkForPermissions();
        }
    }

    private void uiInitialize() {
        // Records that the homepage views are bound, so onResume may use mListView.
        uiflag = true;
        mListView = findViewById(R.id.listView);
        status = findViewById(R.id.status);
        LeftTurnLight = findViewById(R.id.middlelightpart1);
        LeftRunningLight = findViewById(R.id.middlelightpart3);
        LeftBrakeLight = findViewById(R.id.middlelightpart2);
        RightTurnLight = findViewById(R.id.middlelightrightpart1);
        RightRunningLight = findViewById(R.id.middlelightrightpart3);
        RightBrakeLight = findViewById(R.id.middlelightrightpart2);
        AuxillaryLight = findViewById(R.id.auxbutton);
        BackupLight = findViewById(R.id.voltbutton);
        LabelText = findViewById(R.id.statuslight);
        // All six lamp images start hidden and both buttons show the off background until
        // processData lights them.
        LeftTurnLight.setVisibility(View.INVISIBLE);
        LeftRunningLight.setVisibility(View.INVISIBLE);
        LeftBrakeLight.setVisibility(View.INVISIBLE);
        RightTurnLight.setVisibility(View.INVISIBLE);
        RightRunningLight.setVisibility(View.INVISIBLE);
        RightBrakeLight.setVisibility(View.INVISIBLE);
        AuxillaryLight.setBackgroundResource(R.drawable.buttonbg2);
        BackupLight.setBackgroundResource(R.drawable.buttonbg2);
        scanbutton = findViewById(R.id.scanbutton);
        // These two buttons are the ones routed through this activity's onClick.
        scanbutton.setOnClickListener(this);
        disconnectbutton = findViewById(R.id.disconnectbutton);
        disconnectbutton.setOnClickListener(this);
    }

    private void saveforsevenpin() {
        // Makes the next poll tick run processData once more even if the value is unchanged.
        savestatus = true;
        radiobuttongroup = findViewById(R.id.radioGroup1);
        // The pin type is a radio-button id, as save stores it, so layoutView can check it again.
        selected = R.id.radio2;
        // Connection type "3" and the radio2 id are stored every time this runs, whatever had been
        // chosen before.
        utils.setPinType(selected);
        pintype = "3";
        switch (selected) {
            case R.id.radio0:
                pintype = "1";
                break;
            case R.id.radio1:
                pintype = "2";
                break;
            case R.id.radio2:
                pintype = "3";
                break;
            case R.id.radio3:
                pintype = "4";
                break;
        }
        // pintype was set just above, so the homepage is built on every call.
        if (pintype != null) {
            setContentView(R.layout.homepage);
            current_view = findViewById(R.id.settingsbutton);
            current_view.setText("Connector View");
            current_view.setTextColor(Color.WHITE);
            utils.setConnectionType(pintype);
            uiInitialize();
        }
    }

    public void save(View v) {
        // Forces processData on the next poll tick, so the newly bound homepage shows the current
        // value without waiting for a change.
        savestatus = true;
        radiobuttongroup = findViewById(R.id.radioGroup1);
        // getCheckedRadioButtonId returns -1 when no button in the group is checked.
        selected = radiobuttongroup.getCheckedRadioButtonId();
        // With nothing checked (-1) the stored pin type is kept, so layoutView can check it again.
        if (selected != -1) {
            utils.setPinType(selected);
        }
        // arry1 is emptied before the last polled value is processed again.
        if (mBleWrapper.isConnected()) {
            Arrays.fill(arry1, null);
            // save runs as a click handler on the UI thread, so each runOnUiThread here runs its
            // action at once and processData gets the field str from the last poll.
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          processData(str);
                                      }

                                  });

                              }
                          }
            );
        }

        // With nothing checked the id is -1 and no case matches. pintype then keeps its previous
        // value too, so the homepage is still shown unless onBackPressed cleared it.
        switch (selected) {
            case R.id.radio0:
                pintype = "1";
                break;
            case R.id.radio1:
                pintype = "2";
                break;
            case R.id.radio2:
                pintype = "3";
                break;
            case R.id.radio3:
                pintype = "4";
                break;
            default:
                Toast.makeText(this, "Please Select any Connector type ", Toast.LENGTH_SHORT).show();
                break;
        }
        if (pintype != null) {
            setContentView(R.layout.homepage);
            current_view = findViewById(R.id.settingsbutton);
            current_view.setText("Connector View");
            current_view.setTextColor(Color.WHITE);
            // Later processData and leftView calls read this stored type, not pintype itself.
            utils.setConnectionType(pintype);
            uiInitialize();
            // The poll timer keeps running across the layout swap and reads the rebound view
            // fields on each tick, so only the status text needs setting here.
            if (mBleWrapper.isConnected()) {
                status.setText("Status: Connected");
            }
        }
    }

    public void onCkick_4pin(View v) {
        // dialogView must run first because it assigns imageView to the new dialog's image.
        dialogView();
        imageView.setBackgroundResource(R.drawable.pin4);
    }

    public void onCkick_6pin(View v) {
        dialogView();
        imageView.setBackgroundResource(R.drawable.pin6);
    }

    public void onCkick_7pin(View v) {
        dialogView();
        imageView.setBackgroundResource(R.drawable.pin7);
    }

    public void onCkick_7pinBlade(View v) {
        dialogView();
        imageView.setBackgroundResource(R.drawable.pin_blade7);
    }

    public void dialogView() {
        // A fresh dialog is built for each tap, with no title and a transparent window background.
        Dialog dialog = new Dialog(ScanningActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pinview);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        imageView = dialog.findViewById(R.id.pinimage);
        // The shared zoom animation starts on the image before the dialog is shown.
        imageView.startAnimation(animZoomIn);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks again each time the screen resumes while Bluetooth is still off.
        if (mBleWrapper.isBtEnabled() == false) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
        }
        // mListView exists only once the homepage has been bound, which uiflag records.
        if (uiflag) {
            mListView.setAdapter(mCharDetailsAdapter);
        }
    }

    public void onBackPressed() {
        // Clears the static connector type before the activity is finished.
        pintype = null;
        // The GATT connection is disconnected and closed before the home screen is brought up.
        // super.onBackPressed is not called; the activity finishes directly.
        mBleWrapper.disconnect();
        mBleWrapper.close();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        super.finish();
    }

    private void handleFoundDevice(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is changed and refreshed inside runOnUiThread, the thread on which
                // the list view reads it.
                mDevicesListAdapter.addDevice(device, rssi, scanRecord);
                mDevicesListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Each scan result is forwarded on its own to the device list.
        handleFoundDevice(device, rssi, scanRecord);
    }

    public void leftviewenable() {
        // Old rows are removed before leftView adds fresh checkboxes and the Clear button.
        rightView.removeAllViews();
        car_layout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));
        // Scales width from 0 to 1 with height fixed, pivoting on the left edge and the bottom, so
        // the panel grows rightwards; the overshoot interpolator lets it spring briefly past full
        // width.
        Animation animation3 = new ScaleAnimation(
                0.0f, 1.0f, 1.0f, 1.0f,
                ScaleAnimation.ABSOLUTE, 0f,
                ScaleAnimation.RELATIVE_TO_SELF, 1f);
        animation3.setFillAfter(true);
        animation3.setInterpolator(getApplicationContext(), android.R.anim.overshoot_interpolator);
        layout.setAnimation(animation3);
        animation3.setDuration(1000);
        layout.startAnimation(animation3);
        layout.setVisibility(View.VISIBLE);
        // flag false routes the next onSetting tap to leftviewdisable.
        flag = false;
        leftView();
        stat = false;
        current_view.setText("Truck View");
        // Applied at once so the new checkboxes are ticked without waiting for the value to
        // change. leftView must run first so checkBox exists, and onSetting has already set
        // layoutflag true.
        if (mBleWrapper.isConnected()) {
            processData(mBleWrapper.getValue());
        }
    }

    /**
     * Toggles between the truck view and the connector panel. layoutflag is set before the toggle
     * and cleared by leftviewdisable and layoutView. processData ticks checkboxes only while
     * layoutflag is true, because the checkbox array exists only once the panel has been built.
     */
    public void onSetting(View v) {
        layoutflag = true;
        vib.vibrate(50);
        // The views are looked up on every tap because save may have re-inflated the homepage
        // since the last one.
        car_layout = findViewById(R.id.carlay);
        layout = findViewById(R.id.newlayout);
        leftView = findViewById(R.id.leftview);
        rightView = findViewById(R.id.rightview);
        if (flag) {
            leftviewenable();
        } else
            leftviewdisable();
    }

    public void leftviewdisable() {
        // Cleared first so processData stops ticking the checkboxes of the closing panel.
        layoutflag = false;
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down).setInterpolator(getApplicationContext(), android.R.anim.overshoot_interpolator);
        // Moves the panel right by 5.2 times its own width. fillAfter keeps it at the end
        // position, and it is then hidden.
        Animation animation3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 5.2f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation3.setFillAfter(true);
        layout.setAnimation(animation3);
        animation3.setDuration(1000);
        layout.startAnimation(animation3);
        layout.setVisibility(View.INVISIBLE);
        flag = true;
        current_view.setText("Connector View");
    }

    private void leftView() {
        // The stored connection type picks the pin image and the checkbox labels. The label order
        // fixes which checkbox index processData ticks for each light.
        String connectionType = utils.getConnectionType();
        if (connectionType.equals("1")) {
            leftView.setBackgroundResource(R.drawable.pin4);
            Str_Array = new String[]{"Running Lights", "Break Lights", "Left Turn Lights", "Right Turn Lights"};
            dynamicCheckbox();
        } else if (connectionType.equals("2")) {
            leftView.setBackgroundResource(R.drawable.pin6);
            Str_Array = new String[]{"Running Lights", "Break Lights", "Left Turn Lights", "Right Turn Lights", "Reverse Lights"};
            dynamicCheckbox();
        } else if (connectionType.equals("3")) {
            Str_Array = new String[]{"Electric Brakes", "Tail/Marker Lights", "Battery/Auxillary Power",
                    "Left Turn/Stop Lights", "Right Turn/Stop Lights", "Back Up Lights"};
            dynamicCheckbox();

        } else if (connectionType.equals("4")) {
            leftView.setBackgroundResource(R.drawable.pin_blade7);
            Str_Array = new String[]{"Running Lights", "Break Lights", "Left Turn Lights", "Right Turn Lights", "Reverse Lights", "12Volts/Auxillary"};
            dynamicCheckbox();
        }

        // Clear unticks every box and sets clearClicked, so the next poll tick ticks the lit ones
        // again. processData never unticks a box, so Clear is the only way a box turns off while
        // the panel stays open.
        final Button clear = new Button(this);
        LinearLayout.LayoutParams lparms1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lparms1.gravity = Gravity.LEFT;
        lparms1.setMargins(25, 20, 20, 20);
        clear.setLayoutParams(lparms1);
        clear.setBackgroundResource(R.drawable.clear_clik);
        clear.setTextSize(10);
        clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearClicked = true;
                for (int i = 0; i < Array_Count; i++) {
                    checkBox[i].setChecked(false);
                }
            }
        });
        rightView.addView(clear);
    }

    private void dynamicCheckbox() {
        // Array_Count and checkBox are replaced on each build and sized to the current Str_Array.
        Array_Count = Str_Array.length;
        checkBox = new CheckBox[Array_Count];
        // An empty TextView sits above the checkbox rows.
        TextView txt = new TextView(this);
        rightView.addView(txt);
        for (int i = 0; i < Array_Count; i++) {
            final TableRow row = new TableRow(this);
            row.setId(i);
            final LinearLayout.LayoutParams lparms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lparms.setMargins(20, 20, 20, 20);
            row.setLayoutParams(lparms);
            checkBox[i] = new CheckBox(this);
            checkBox[i].setId(i);
            checkBox[i].setTag(i);
            checkBox[i].setTextSize(12);
            // The boxes are not clickable, so they only mirror what processData sets.
            checkBox[i].setClickable(false);
            checkBox[i].setText(Str_Array[i]);
            row.addView(checkBox[i]);
            rightView.addView(row);
        }
    }

    public void scanDevice() {
        // With Bluetooth off, the enable prompt is shown and no scan starts.
        if (mBleWrapper.isBtEnabled() == false) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
            return;
        }
        vib.vibrate(50);
        // The button stays disabled while a scan runs. It is enabled again right away if already
        // connected, when the device list opens after 3 s, or at 15 s in every case.
        scanbutton.setEnabled(false);
        if (mBleWrapper.isConnected() == true) {
            Toast.makeText(getApplicationContext(), "Device Already Connected", Toast.LENGTH_LONG).show();
            scanbutton.setEnabled(true);
            return;
        }
        mBleWrapper.startScanning();
        progress = findViewById(R.id.progressBar);
        progress.setVisibility(View.VISIBLE);
        // show list of found BLE devices
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDevicesListAdapter.getCount() > 0) {
                    System.out.println("Scanning for BLE : Got device list");
                    progress.setVisibility(View.INVISIBLE);
                    View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.devicelist, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ScanningActivity.this);
                    alertDialogBuilder.setView(dialogView);
                    pg_bar = dialogView.findViewById(R.id.progressBar1);
                    list = dialogView.findViewById(R.id.listView1);
                    list.setAdapter(mDevicesListAdapter);
                    list.setOnItemClickListener(listClickListener);
                    alertdialog = alertDialogBuilder.create();
                    alertdialog.show();
                    // The dialog's own progress bar stays hidden until a device is tapped.
                    pg_bar.setVisibility(View.INVISIBLE);
                    scanbutton.setEnabled(true);
                }
            }
        }, 3000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.INVISIBLE);
                scanbutton.setEnabled(true);
            }
        }, 15000);
    }

    /**
     * Last value read by the poll; save processes it again after the layout is swapped.
     */
    String str;

    private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> v, View itemView, int position, long id) {
            System.out.println("Scanning for BLE : Clicked on an item in the list");
            vib.vibrate(50);
            // Only the first tap after a scan stops scanning and connects. Later taps while
            // mScanning is false skip to dismissing the dialog.
            if (mScanning) {
                System.out.println("Scanning for BLE : Scanning in progress");
                mScanning = false;
                mBleWrapper.stopScanning();
                pg_bar.setVisibility(View.VISIBLE);
                device = mDevicesListAdapter.getDevice(position);
                // A null device returns before the dialog is dismissed or the list cleared, so the
                // list stays open.
                if (device == null) {
                    System.out.println("Scanning for BLE : Device is null");
                    return;
                }
                else {
                    System.out.println("Scanning for BLE : " + device.getAddress());
                    mBleWrapper.connect(device.getAddress());
                }
            }
            alertdialog.dismiss();
            progress.setVisibility(View.VISIBLE);
            mDevicesListAdapter.notifyDataSetChanged();
            // If the wrapper already reports a connection, the service walk is started directly
            // from here with its cached services.
            if (mBleWrapper.isConnected()) {
                uiAvailableServices(mBleWrapper.getGatt(),
                        mBleWrapper.getDevice(),
                        mBleWrapper.getCachedServices());
                status.setText("Status: Connected");
                progress.setVisibility(View.INVISIBLE);
            }
            // The list is emptied so the next scan shows only new results.
            mDevicesListAdapter.clearList();
        } // end method
    };

    @Override
    public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device,
                                    List<BluetoothGattService> services) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mServicesListAdapter.clearList();
                mListView.setAdapter(mServicesListAdapter);
                // The list is rebuilt from the wrapper's cache, not from the services argument.
                for (BluetoothGattService service : mBleWrapper.getCachedServices()) {
                    mServicesListAdapter.addService(service);
                }
                mServicesListAdapter.notifyDataSetChanged();
                // Index 3, the fourth cached service, is the one whose characteristics are
                // followed.
                final BluetoothGattService service = mServicesListAdapter.getService(3);
                List<BluetoothGattCharacteristic> chars = service.getCharacteristics();
                uiCharacteristicForService(mBleWrapper.getGatt(), mBleWrapper.getDevice(), service, chars);
            }
        });
    }

    @Override
    public void uiNewValueForCharacteristic(BluetoothGatt gatt,
                                            BluetoothDevice device, BluetoothGattService service,
                                            final BluetoothGattCharacteristic ch, final String strValue,
                                            final int intValue, final byte[] rawValue, final String timestamp) {
        // Values reach the details adapter only once it returns a characteristic at index 0, and
        // the update itself runs on the UI thread.
        if (mCharDetailsAdapter != null) {
            if (mCharDetailsAdapter.getCharacteristic(0) != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCharDetailsAdapter.newValueForCharacteristic(ch, strValue, intValue, rawValue, timestamp);
                        mCharDetailsAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void uiCharacteristicForService(BluetoothGatt gatt, BluetoothDevice device, final BluetoothGattService service, final List<BluetoothGattCharacteristic> chars) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCharacteristicsListAdapter.clearList();
                mListView.setAdapter(mCharacteristicsListAdapter);
                for (BluetoothGattCharacteristic ch : chars) {
                    mCharacteristicsListAdapter.addCharacteristic(ch);
                }
                mCharacteristicsListAdapter.notifyDataSetChanged();
                // The first characteristic (index 0) in the list is the one polled. The wrapper's
                // cached service is passed, not the service argument.
                uiCharacteristicsDetails(mBleWrapper.getGatt(), mBleWrapper.getDevice(), mBleWrapper.getCachedService(),
                        mCharacteristicsListAdapter.getCharacteristic(0));
            }
        });
    }

    @Override
    public void uiCharacteristicsDetails(BluetoothGatt gatt, BluetoothDevice device,
                                         BluetoothGattService service, final BluetoothGattCharacteristic characteristic) {
        runOnUiThread(new Runnable() {
            // Previous poll value. As a field of this Runnable it lasts across ticks, and starting
            // at all zeros means a first all-zero read does not count as a change.
            String preValue = "00000000";

            @Override
            public void run() {

                mListView.setAdapter(mCharDetailsAdapter);
                mCharDetailsAdapter.setCharacteristic(characteristic);
                mCharDetailsAdapter.notifyDataSetChanged();
                // A new Timer replaces t, so onDisconnect, onDestroy and the lost-link branch
                // below cancel this one.
                t = new Timer();
                // Starts at once and repeats every 500 ms. Each tick posts to the UI thread
                // because the Timer thread must not touch views.
                t.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A read is requested and getValue is taken straight after, so
                                // each tick works with whatever value the wrapper holds at that
                                // moment.
                                mBleWrapper.requestCharacteristicValue(characteristic);
                                mListView.setAdapter(mCharDetailsAdapter);
                                str = mBleWrapper.getValue();
                                progress.setVisibility(View.INVISIBLE);
                                // Runs only on a change or after Clear. For example, a previous
                                // 00000000 and a new 00010000 differ, so processData runs once.
                                if (!preValue.equals(str) || clearClicked) {
                                    clearClicked = false;
                                    processData(str);
                                }
                                preValue = str;
                                // After save or saveforsevenpin, processData also runs on this
                                // tick, so it can run twice in one tick.
                                if (savestatus) {
                                    savestatus = false;
                                    processData(str);
                                }

                                // An all-zero value empties the label list.
                                if (str.equals("00000000")) {
                                    Arrays.fill(arry1, null);
                                }
                                // On a lost link the lamps are reset and the device list cleared.
                                // mScanning is set so the next list tap connects, and this poll
                                // timer and both countdowns are stopped.
                                if (mBleWrapper.isConnected() == false) {
                                    LeftTurnLight.setVisibility(View.INVISIBLE);
                                    LeftRunningLight.setVisibility(View.INVISIBLE);
                                    LeftBrakeLight.setVisibility(View.INVISIBLE);
                                    RightTurnLight.setVisibility(View.INVISIBLE);
                                    RightRunningLight.setVisibility(View.INVISIBLE);
                                    RightBrakeLight.setVisibility(View.INVISIBLE);
                                    AuxillaryLight.setBackgroundResource(R.drawable.buttonbg2);
                                    BackupLight.setBackgroundResource(R.drawable.buttonbg2);
                                    status.setText("Status: Disconnected");
                                    mBleWrapper.disconnect();
                                    mDevicesListAdapter.clearList();
                                    mDevicesListAdapter.notifyDataSetChanged();
                                    mScanning = true;
                                    t.cancel();
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                    }
                                    if (Timer_check_brake != null) {
                                        Timer_check_brake.cancel();
                                        Timer_check_brake = null;
                                    }
                                    LabelText.setText("");
                                }
                            }
                        });
                    }
                }, 0, 500);
                // These two steps run once when polling starts, not on every tick.
                status.setText("Status: Connected");
                alertdialog.dismiss();

            }
        });
    }

    private void bleMissing() {
        Toast.makeText(this, "BLE Hardware is required but not available!", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Opens the settings screen with the stored pin type's radio button checked. flag is set to
     * true so the next settings tap opens the connector panel, and layoutflag to false because the
     * panel's checkboxes leave with the homepage.
     */
    public void layoutView(View v) {
        flag = true;
        layoutflag = false;
        setContentView(R.layout.setting);
        ((RadioButton) findViewById(utils.getPinType())).setChecked(true);
    }

    public void onDisconnect() {
        // A short vibration confirms the tap, as with scanning and the settings toggle.
        vib.vibrate(50);
        mScanning = true;
        LeftTurnLight.setVisibility(View.INVISIBLE);
        LeftRunningLight.setVisibility(View.INVISIBLE);
        LeftBrakeLight.setVisibility(View.INVISIBLE);
        RightTurnLight.setVisibility(View.INVISIBLE);
        RightRunningLight.setVisibility(View.INVISIBLE);
        RightBrakeLight.setVisibility(View.INVISIBLE);
        AuxillaryLight.setBackgroundResource(R.drawable.buttonbg2);
        BackupLight.setBackgroundResource(R.drawable.buttonbg2);
        // Only a live connection is disconnected and its poll stopped; the lamp, label and timer
        // resets happen either way.
        if (mBleWrapper.isConnected() == true) {
            mBleWrapper.disconnect();
            t.cancel();
            Toast.makeText(getApplicationContext(), "Device Disconnected!", Toast.LENGTH_LONG).show();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (Timer_check_brake != null) {
            Timer_check_brake.cancel();
            Timer_check_brake = null;
        }
        LabelText.setText("");
        status.setText("Status: Disconnected");
    }
    boolean layoutflag;

    /**
     * Shows one polled value. Positions are single characters read with charAt, so str needs at
     * least eight characters, and each connector type maps its own positions to lamps and
     * checkboxes. Every call restarts the label cycle through showstatus3. Checkboxes are only
     * ever ticked here, and only while layoutflag is true.
     */
    public void processData(String str) {
        if (str != null) {
            // The text "null" drops the connection and is then handled as all zeros.
            if (str.equals("null")) {
                mBleWrapper.disconnect();
                str = "00000000";
            }
        }
        // None of these four values has position 3, 4, 6 or 7 set, only 2 or 5, so they give no
        // label text; for example, 00100100 has '1' only at positions 2 and 5.
        if (str.equals("00000000") || str.equals("00100100") || str.equals("00000100") || str.equals("00100000")) {
            System.out.println("Process Data : Clear text label");
            LabelText.setText("");
            arry1 = new String[25];
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }

        // Cancelled in every case before showstatus3 starts a new cycle, so only one label timer
        // runs at a time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        showstatus3(str);
        // Every light starts hidden and only the lit ones are shown below.
        LeftTurnLight.setVisibility(View.INVISIBLE);
        LeftRunningLight.setVisibility(View.INVISIBLE);
        LeftBrakeLight.setVisibility(View.INVISIBLE);
        RightTurnLight.setVisibility(View.INVISIBLE);
        RightRunningLight.setVisibility(View.INVISIBLE);
        RightBrakeLight.setVisibility(View.INVISIBLE);
        // Type "1" reads positions 3, 4 and 6. Positions 3 and 4 together mean brake, while either
        // one alone is a turn signal (3 right, 4 left), and 6 is the running lights. For example,
        // 00011000 lights both brake lamps and ticks checkbox 1.
        if (utils.getConnectionType().equals("1")) {
            char a = str.charAt(6);
            char b = str.charAt(4);
            char c = str.charAt(3);
            fourpinarray[0] = Character.toString(c);
            fourpinarray[1] = Character.toString(b);
            fourpinarray[2] = Character.toString(a);

            if (fourpinarray[0].equals("1") && fourpinarray[1].equals("1")) {
                LeftBrakeLight.setVisibility(View.VISIBLE);
                RightBrakeLight.setVisibility(View.VISIBLE);
                LeftBrakeLight.setImageResource(R.drawable.leftlight3on);
                RightBrakeLight.setImageResource(R.drawable.rightlight3on);
                if (layoutflag)
                    checkBox[1].setChecked(true);
            }
            if (fourpinarray[0].equals("1") && fourpinarray[1].equals("0")) {
                RightTurnLight.setVisibility(View.VISIBLE);
                RightTurnLight.setImageResource(R.drawable.rightlight1on);
                if (layoutflag)
                    checkBox[3].setChecked(true);

            }
            if (fourpinarray[1].equals("1") && fourpinarray[0].equals("0")) {
                LeftTurnLight.setVisibility(View.VISIBLE);
                LeftTurnLight.setImageResource(R.drawable.leftlight1on);
                if (layoutflag)
                    checkBox[2].setChecked(true);
            }
            if (fourpinarray[2].equals("1")) {
                LeftRunningLight.setVisibility(View.VISIBLE);
                RightRunningLight.setVisibility(View.VISIBLE);
                LeftRunningLight.setImageResource(R.drawable.leftlight2on);
                RightRunningLight.setImageResource(R.drawable.rightlight2on);
                if (layoutflag)
                    checkBox[0].setChecked(true);
            }
        }
        // Type "2" reads positions 2, 3, 4, 6 and 7 each on its own: 7 brake, 3 right turn, 4 left
        // turn, 6 running and 2 backup, so both turn signals can show together with the brake.
        if (utils.getConnectionType().equals("2")) {
            LeftTurnLight.setVisibility(View.INVISIBLE);
            LeftRunningLight.setVisibility(View.INVISIBLE);
            LeftBrakeLight.setVisibility(View.INVISIBLE);
            RightTurnLight.setVisibility(View.INVISIBLE);
            RightRunningLight.setVisibility(View.INVISIBLE);
            RightBrakeLight.setVisibility(View.INVISIBLE);
            // Backup starts on its off background, so only a set position 2 lights it.
            BackupLight.setBackgroundResource(R.drawable.buttonbg2);
            char a = str.charAt(6);
            char b = str.charAt(4);
            char c = str.charAt(3);
            char d = str.charAt(2);
            char e = str.charAt(7);

            sixpinarray[0] = Character.toString(c);
            sixpinarray[1] = Character.toString(b);
            sixpinarray[2] = Character.toString(a);
            sixpinarray[3] = Character.toString(d);
            sixpinarray[4] = Character.toString(e);
            System.out.println("values" + sixpinarray[0] + sixpinarray[1] + sixpinarray[2] + sixpinarray[4]);
            // labelchangearray takes positions 7, 6, 4 and 3, in that order.
            labelchangearray[0] = Character.toString(e);
            labelchangearray[1] = Character.toString(a);
            labelchangearray[2] = Character.toString(b);
            labelchangearray[3] = Character.toString(c);
            if (sixpinarray[4].equals("1")) {
                LeftBrakeLight.setVisibility(View.VISIBLE);
                RightBrakeLight.setVisibility(View.VISIBLE);
                LeftBrakeLight.setImageResource(R.drawable.leftlight3on);
                RightBrakeLight.setImageResource(R.drawable.rightlight3on);
                if (layoutflag)
                    checkBox[1].setChecked(true);
            }
            if (sixpinarray[0].equals("1")) {
                RightTurnLight.setVisibility(View.VISIBLE);
                RightTurnLight.setImageResource(R.drawable.rightlight1on);
                if (layoutflag)
                    checkBox[3].setChecked(true);
            }
            if (sixpinarray[1].equals("1")) {
                LeftTurnLight.setVisibility(View.VISIBLE);
                LeftTurnLight.setImageResource(R.drawable.leftlight1on);
                if (layoutflag)
                    checkBox[2].setChecked(true);
            }
            if (sixpinarray[2].equals("1")) {
                LeftRunningLight.setVisibility(View.VISIBLE);
                RightRunningLight.setVisibility(View.VISIBLE);
                LeftRunningLight.setImageResource(R.drawable.leftlight2on);
                RightRunningLight.setImageResource(R.drawable.rightlight2on);
                if (layoutflag)
                    checkBox[0].setChecked(true);
            }
            if (sixpinarray[3].equals("1")) {

                BackupLight.setVisibility(View.VISIBLE);
                System.out.println("reached backup light on");
                BackupLight.setBackgroundResource(R.drawable.bottomlight);
                if (layoutflag)
                    checkBox[4].setChecked(true);
            }
        }
        // Type "3" adds position 5 for the auxiliary button. Its checkbox indices follow its own
        // label order: 0 brakes (7), 1 tail (6), 2 auxiliary (5), 3 left (4), 4 right (3), 5
        // backup (2).
        if (utils.getConnectionType().equals("3")) {
            char a = str.charAt(6);
            char b = str.charAt(4);
            char c = str.charAt(3);
            char d = str.charAt(2);
            char e = str.charAt(7);
            char f = str.charAt(5);

            LeftTurnLight.setVisibility(View.INVISIBLE);
            LeftRunningLight.setVisibility(View.INVISIBLE);
            LeftBrakeLight.setVisibility(View.INVISIBLE);
            RightTurnLight.setVisibility(View.INVISIBLE);
            RightRunningLight.setVisibility(View.INVISIBLE);
            RightBrakeLight.setVisibility(View.INVISIBLE);
            // Both buttons start on the off background, so only set positions 2 and 5 light them.
            BackupLight.setBackgroundResource(R.drawable.buttonbg2);
            AuxillaryLight.setBackgroundResource(R.drawable.buttonbg2);

            sevenpinroundarray[0] = Character.toString(c);
            sevenpinroundarray[1] = Character.toString(b);
            sevenpinroundarray[2] = Character.toString(a);
            sevenpinroundarray[3] = Character.toString(d);
            sevenpinroundarray[4] = Character.toString(e);
            sevenpinroundarray[5] = Character.toString(f);

            labelchangearray[0] = Character.toString(e);
            labelchangearray[1] = Character.toString(a);
            labelchangearray[2] = Character.toString(b);
            labelchangearray[3] = Character.toString(c);
            if (sevenpinroundarray[4].equals("1")) {
                LeftBrakeLight.setVisibility(View.VISIBLE);
                RightBrakeLight.setVisibility(View.VISIBLE);
                LeftBrakeLight.setImageResource(R.drawable.leftlight3on);
                RightBrakeLight.setImageResource(R.drawable.rightlight3on);
                if (layoutflag)
                    checkBox[0].setChecked(true);
            }
            if (sevenpinroundarray[0].equals("1")) {
                RightTurnLight.setVisibility(View.VISIBLE);
                RightTurnLight.setImageResource(R.drawable.rightlight1on);
                if (layoutflag)
                    checkBox[4].setChecked(true);
            }
            if (sevenpinroundarray[1].equals("1")) {
                LeftTurnLight.setVisibility(View.VISIBLE);
                LeftTurnLight.setImageResource(R.drawable.leftlight1on);
                if (layoutflag)
                    checkBox[3].setChecked(true);
            }
            if (sevenpinroundarray[2].equals("1")) {
                LeftRunningLight.setVisibility(View.VISIBLE);
                RightRunningLight.setVisibility(View.VISIBLE);
                LeftRunningLight.setImageResource(R.drawable.leftlight2on);
                RightRunningLight.setImageResource(R.drawable.rightlight2on);
                if (layoutflag)
                    checkBox[1].setChecked(true);
            }
            if (sevenpinroundarray[3].equals("1")) {
                BackupLight.setVisibility(View.VISIBLE);
                BackupLight.setBackgroundResource(R.drawable.bottomlight);
                if (layoutflag)
                    checkBox[5].setChecked(true);
            }
            if (sevenpinroundarray[5].equals("1")) {
                AuxillaryLight.setVisibility(View.VISIBLE);
                AuxillaryLight.setBackgroundResource(R.drawable.bottomlight);
                if (layoutflag)
                    checkBox[2].setChecked(true);
            }
        }
        // Type "4" reads the same positions as type "3" but ticks checkboxes in its own label
        // order: 0 running (6), 1 brake (7), 2 left (4), 3 right (3), 4 reverse (2), 5 auxiliary
        // (5).
        if (utils.getConnectionType().equals("4")) {
            char a = str.charAt(6);
            char b = str.charAt(4);
            char c = str.charAt(3);
            char d = str.charAt(2);
            char e = str.charAt(7);
            char f = str.charAt(5);

            LeftTurnLight.setVisibility(View.INVISIBLE);
            LeftRunningLight.setVisibility(View.INVISIBLE);
            LeftBrakeLight.setVisibility(View.INVISIBLE);
            RightTurnLight.setVisibility(View.INVISIBLE);
            RightRunningLight.setVisibility(View.INVISIBLE);
            RightBrakeLight.setVisibility(View.INVISIBLE);
            BackupLight.setBackgroundResource(R.drawable.buttonbg2);
            AuxillaryLight.setBackgroundResource(R.drawable.buttonbg2);

            sevenpinbladearray[0] = Character.toString(c);
            sevenpinbladearray[1] = Character.toString(b);
            sevenpinbladearray[2] = Character.toString(a);
            sevenpinbladearray[3] = Character.toString(d);
            sevenpinbladearray[4] = Character.toString(e);
            sevenpinbladearray[5] = Character.toString(f);

            labelchangearray[0] = Character.toString(e);
            labelchangearray[1] = Character.toString(a);
            labelchangearray[2] = Character.toString(b);
            labelchangearray[3] = Character.toString(c);
            if (sevenpinbladearray[4].equals("1")) {
                LeftBrakeLight.setVisibility(View.VISIBLE);
                RightBrakeLight.setVisibility(View.VISIBLE);
                LeftBrakeLight.setImageResource(R.drawable.leftlight3on);
                RightBrakeLight.setImageResource(R.drawable.rightlight3on);
                if (layoutflag)
                    checkBox[1].setChecked(true);
            }
            if (sevenpinbladearray[0].equals("1")) {
                RightTurnLight.setVisibility(View.VISIBLE);
                RightTurnLight.setImageResource(R.drawable.rightlight1on);
                if (layoutflag)
                    checkBox[3].setChecked(true);
            }
            if (sevenpinbladearray[1].equals("1")) {
                LeftTurnLight.setVisibility(View.VISIBLE);
                LeftTurnLight.setImageResource(R.drawable.leftlight1on);
                if (layoutflag)
                    checkBox[2].setChecked(true);
            }
            if (sevenpinbladearray[2].equals("1")) {
                LeftRunningLight.setVisibility(View.VISIBLE);
                RightRunningLight.setVisibility(View.VISIBLE);
                LeftRunningLight.setImageResource(R.drawable.leftlight2on);
                RightRunningLight.setImageResource(R.drawable.rightlight2on);
                if (layoutflag)
                    checkBox[0].setChecked(true);
            }
            if (sevenpinbladearray[3].equals("1")) {
                BackupLight.setVisibility(View.VISIBLE);
                BackupLight.setBackgroundResource(R.drawable.bottomlight);
                if (layoutflag)
                    checkBox[4].setChecked(true);
            }
            if (sevenpinbladearray[5].equals("1")) {
                AuxillaryLight.setVisibility(View.VISIBLE);
                AuxillaryLight.setBackgroundResource(R.drawable.bottomlight);
                if (layoutflag)
                    checkBox[5].setChecked(true);
            }
        }
    }

    /**
     * Builds arry1 from positions 7, 6, 4 and 3 and starts a label cycle of one second per entry
     * plus one. Entries start at index 1 and j ends one past the last, so for type "1" the value
     * 00010010 gives running and right turn, j = 3 and a 3000 ms cycle.
     */
    void showstatus3(String value) {
        char a = value.charAt(7);
       char b = value.charAt(6);
        char c = value.charAt(4);
        char d = value.charAt(3);

        showlight[1] = Character.toString(a);
       showlight[2] = Character.toString(b);
        showlight[3] = Character.toString(c);
        showlight[4] = Character.toString(d);

        // Type 1 ignores position 7 and lists right turn before left. Each list starts empty, so
        // no light that went off stays in the cycle.
        if (utils.getConnectionType().equals("1")) {
            arry1 = new String[25];
            int j = 1;

            if (showlight[2].equals("1")) {
                arry1[j] = " Trailer Running Light";
                j++;
            }
            // Both turn positions together become one brake entry instead of two turn entries.
            if (showlight[3].equals("1") && showlight[4].equals("1")) {
                arry1[j] = "Brake Light";
                j++;
            } else {
                if (showlight[4].equals("1")) {
                    arry1[j] = "Right Turn Light";
                    j++;
                }
                if (showlight[3].equals("1")) {
                    arry1[j] = "Left Turn Light";
                    j++;
                }
            }
            // An empty list still gives j = 1 and a 1000 ms cycle.
            startLabelCycle(j * 1000);
        } else {
            // A set position 7 also starts the brake warning unless one is already running.
            arry1 = new String[25];
            int j = 1;
            if (showlight[1].equals("1")) {
                arry1[j] = " Electric Brake";
                j++;
                // The guard keeps a single warning countdown running while position 7 stays set
                // over many polls.
                if (Timer_check_brake == null) {
                    checkbrake();
                }
            }
            if (showlight[2].equals("1")) {
                arry1[j] = " Trailer Running Light";
                j++;
            }
            if (showlight[3].equals("1") && showlight[4].equals("1")) {
                arry1[j] = "Brake Light";
                j++;
            } else {
                if (showlight[3].equals("1")) {
                    arry1[j] = "Left Turn Light";
                    j++;
                }
                if (showlight[4].equals("1")) {
                    arry1[j] = "Right Turn Light";
                    j++;
                }
            }
            startLabelCycle(j * 1000);
        }
    }

    /**
     * Shows arry1[1], arry1[2] and so on, one per second. onFinish then restarts it with the same
     * length, so the label loops until processData cancels countDownTimer. labelIndex and
     * labelCycleMillis are static and shared by every cycle.
     */
    private void startLabelCycle(int timeInMillis) {
        System.out.println("hi");
        // j starts at 1 in showstatus3, so the time reaching here is at least 1000 ms.
        if (timeInMillis > 0) {
            labelCycleMillis = timeInMillis;
            labelIndex = 1;
            System.out.println("hi1");
            // Ticks every second; each tick shows arry1 at labelIndex and then advances the index.
            countDownTimer = new CountDownTimer(timeInMillis, 1000) {

                public void onTick(long millisUntilFinished) {
                    // arry1 is read afresh on each tick, and indices past the last entry hold
                    // null.
                    text = arry1[labelIndex];
                    System.out.println("texttttttttttttttttttttttttttttttttttt" + text);
                    showNextLabel();
                    System.out.println("hi2");
                }

                private void showNextLabel() {
                    LabelText.setText(text);
                    labelIndex++;
                }

                // Restarts with labelCycleMillis, the length most recently set, which also resets
                // labelIndex to 1.
                public void onFinish() {
                    System.out.println("hi3");
                    startLabelCycle(labelCycleMillis);
                }
            }.start();

        }
    }
    /**
     * Warns about continuous electric-brake use. A 5 s countdown checks showlight[1] every 100 ms
     * and stops early once position 7 is clear. If it is still set at the end, a toast warns and a
     * new countdown starts, so the warning repeats every 5 s while the brake stays on.
     * Timer_check_brake is null whenever no countdown runs, which lets showstatus3 start one.
     */
    public void checkbrake() {
        System.out.println("check20seconds");
        Timer_check_brake = new CountDownTimer(5000, 100) {
            public void onTick(long millisUntilFinished) {
                System.out.println("check20seconds");
                // showlight[1] is rewritten by showstatus3 for each processed value, so this sees
                // the latest position 7.
                if (!showlight[1].equals("1")) {
                    if (Timer_check_brake != null) {
                        Timer_check_brake.cancel();
                        Timer_check_brake = null;
                    }
                }
            }

            public void onFinish() {
                if (showlight[1].equals("1")) {
                    Toast.makeText(ScanningActivity.this, "Continuous use of electric brake may trigger thermal protection device. " +
                            "If thermal protection is triggered, please wait several minutes before attempting to test trailer brakes again. ", Toast.LENGTH_SHORT).show();
                    checkbrake();
                } else {
                    Timer_check_brake.cancel();
                    Timer_check_brake = null;
                }
            }
        }.start();
    }

    /**
     * The zoom animation's listener callbacks take no action.
     */
    @Override
    public void onAnimationStart(Animation arg0) {
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
    }

    @Override
    public void onClick(View v) {
        // Routes the scan and disconnect buttons registered in uiInitialize; other ids do nothing.
        switch (v.getId()) {
            case R.id.scanbutton:
                scanDevice();
                break;

            case R.id.disconnectbutton:
                onDisconnect();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling and both timers would otherwise go on against this screen's views.
        t.cancel();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (Timer_check_brake != null) {
            Timer_check_brake.cancel();
            Timer_check_brake = null;
        }
    }
}
