/*
 * Lets the user put a device on the current Wi-Fi network in one of two ways: it sends the SSID
 * shown on screen and a typed password through AddDeviceUtil, or it scans a QR code whose text
 * gives the device MAC, type and code. Both paths end in broadcasts that an inner receiver turns
 * into a dismissed progress dialog, followed by either a failure toast or closing the activity;
 * the receiver is registered in initData and unregistered in onDestroy. Coarse location permission
 * gates the Wi-Fi work. It is requested at start, and the SSID label is refreshed on every resume
 * and after each permission result. A full wake lock is held from onResume to onPause.
 */
package com.zalmenia.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.minovel.library.R;
import com.minovel.library.util.AddDeviceUtil;
import com.zalmenia.util.FontManager;
import com.zalmenia.util.ToastUtil;
import com.zalmenia.view.AlertDialog;
import com.zalmenia.view.CustomProgress;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AddDeviceActivity extends BaseActionBarActivity {
    private AddDeviceUtil mAddDeviceUtil;
    private CustomProgress mProgressdialog;
    private TextView mWifiSsidTv;
    private TextView mTitleText;
    private String mWifiSsid;
    private String mWifiCapab;
    private EditText mWifiPwdEdit;
    private Button mAirstartbtn;
    private Button mTest;
    private Button mQrSearch;
    private String mDeviceMac;
    private String mDeviceType;
    private String mDeviceVCode;
    private smartBroadCastReceiver mSmartBroadCastReceiver;



    /**
     * Stores the connected network's SSID, without quotes, in mWifiSsid, then looks up that
     * network's security capabilities in the cached scan results; onResume and
     * onRequestPermissionsResult both call it and then show the SSID on the label.
     */
    private void getWifiInfo() {
        WifiManager wifi_service = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifi_service.getConnectionInfo();




        // getSSID returns a UTF-8 name wrapped in double quotes, so "Home" becomes Home, the form
        // that ScanResult.SSID uses in getCapabilities.
        mWifiSsid = wifiInfo.getSSID().replace("\"", "");

        if(mWifiSsid!=null){
            mWifiCapab = getCapabilities(wifi_service,mWifiSsid);
        }
    }




    @Override
    protected void onPause() {
        super.onPause();
        // Releases the lock taken in onResume, so acquire and release stay paired across each
        // resume and pause cycle and the screen is held on only while this activity is in front.
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();

        // Wi-Fi is re-read on every resume, so returning from the location settings screen or
        // after switching networks updates the label that coarseTaskToAddDevice later sends.
        getWifiInfo();
        if (mWifiSsid == null)
            mWifiSsidTv.setText(getString(R.string.wifi_unable));
        else
            mWifiSsidTv.setText(mWifiSsid);
    }



    /**
     * Returns the capabilities string of the first scan result whose SSID equals ssid exactly, or
     * null when the list is empty or nothing matches; it reads the last scan list and does not
     * start a new scan.
     */
    public static String getCapabilities(WifiManager manager, String ssid) {

        List<ScanResult> scanResults = manager.getScanResults();
        if (scanResults.size() > 0) {
            for (ScanResult scanResult : scanResults) {
                if (scanResult.SSID.equals(ssid)) {
                    return scanResult.capabilities;
                }
            }
        }

        return null;
    }

    private PowerManager powerManager=null;
    private PowerManager.WakeLock wakeLock=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs before super.onCreate because the base onCreate calls initView and
        // initData, which look up views in this layout; the wake lock is created afterwards but
        // still before onResume acquires it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.minovel.thermotouch.R.layout.activity_add_device);
        super.onCreate(savedInstanceState);
        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wakeLock=powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        FontManager.changeTitleFontType((ViewGroup) findViewById(com.minovel.thermotouch.R.id.common_title_ly),this);
    }


    /**
     * The prompt appears only when GPS is off; confirm opens the system location settings and
     * cancel just closes the dialog.
     */
    private void openGPSSettings() {
        if (!checkGPSIsOpen()) {
            //没有打开则弹出对话框
            new AlertDialog(context)
                    .builder()
                    .setMsg(getString(com.minovel.thermotouch.R.string.gpsNotifyMsg))
                    .setPositiveButton(getString(com.minovel.thermotouch.R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转GPS设置界面
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // No branch in onActivityResult handles this request code; coming back
                            // triggers onResume, which re-reads the Wi-Fi info.
                            startActivityForResult(intent, GPS_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton(getString(com.minovel.thermotouch.R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();

        }
    }

    /**
     * 检测GPS是否打开
     *
     * @return true 表示开启
     */
    private boolean checkGPSIsOpen() {
        //获取位置管理服务
        LocationManager locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        //得到GPS是否打开
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.minovel.thermotouch.R.id.title_back:
                finish();
                break;
            case com.minovel.thermotouch.R.id.btn_localsearch:
                startActivity(new Intent(this, TestActivity.class));
                break;
            case com.minovel.thermotouch.R.id.btn_airstart:
                AddDevice();
                break;
            case com.minovel.thermotouch.R.id.dialog_dissmis:
                mProgressdialog.dialogCancle();
                break;
            case com.minovel.thermotouch.R.id.btn_qr:
                qr_Add();
                break;

        }
    }

    private void qr_Add() {
        Intent in = new Intent();
        in.setClass(this, CaptureActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The scanned text comes back to onActivityResult under SCANNIN_GREQUEST_CODE.
        startActivityForResult(in, SCANNIN_GREQUEST_CODE);
    }

    private void AddDevice() {
        coarseTaskToAddDevice();
    }

    @Override
    protected void initView() {
        mWifiSsidTv = (TextView) findViewById(com.minovel.thermotouch.R.id.edt_ssid);
        mTitleText = (TextView) findViewById(com.minovel.thermotouch.R.id.title_text);
        mWifiPwdEdit = (EditText) findViewById(com.minovel.thermotouch.R.id.edt_psw);
        mAirstartbtn = (Button) findViewById(com.minovel.thermotouch.R.id.btn_airstart);
        mTest = (Button) findViewById(com.minovel.thermotouch.R.id.btn_localsearch);
        mQrSearch = (Button) findViewById(com.minovel.thermotouch.R.id.btn_qr);

        findViewById(com.minovel.thermotouch.R.id.btn_localsearch).setOnClickListener(this);
        findViewById(com.minovel.thermotouch.R.id.title_back).setOnClickListener(this);
        mQrSearch.setOnClickListener(this);

        findViewById(com.minovel.thermotouch.R.id.title_menu).setVisibility(View.GONE);
        setonclicklistener();
        // Runs last, after all views and listeners are bound, so the GPS prompt shows over a ready
        // screen.
        openGPSSettings();
    }


    private void setonclicklistener() {
        mAirstartbtn.setOnClickListener(this);
        mQrSearch.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        mTitleText.setText("Add a device");
        // The receiver handles the fail and success actions, including the success broadcast this
        // activity sends itself after a QR scan.
        mSmartBroadCastReceiver = new smartBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.smarthome.action_add_device_ap");
        intentFilter.addAction("com.smarthome.action_add_device_ap_fail");
        intentFilter.addAction("com.smarthome.action_add_device_ap_success");
        registerReceiver(mSmartBroadCastReceiver,intentFilter);
        // Asks for coarse location up front if it is missing; the answer reaches
        // onRequestPermissionsResult, which refreshes the SSID label.
        coarseTask();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that carry no data are ignored.
        if (requestCode == SCANNIN_GREQUEST_CODE && data != null) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            // Dashes are stripped, then the text is cut at fixed positions: characters 0-11 become
            // the MAC, 13-20 the type and 22 onward the code, with positions 12 and 21 skipped.
            // For example, a 26-character result gives a 12-character MAC, an 8-character type and
            // a 4-character code.
            scanResult = scanResult.replace("-","");
            mDeviceMac = scanResult.substring(0,12);
            mDeviceType = scanResult.substring(13,21);
            mDeviceVCode = scanResult.substring(22);
            Toast.makeText(this, scanResult, Toast.LENGTH_LONG).show();
            // Reports success through the same broadcast the receiver handles, so the QR path
            // closes this activity just as a successful network add does.
            sendMessageAddDeviceSuccess();
        }


    }

    private void sendMessageAddDeviceSuccess(){
        Intent intent = new Intent();
        intent.setAction("com.smarthome.action_add_device_ap_success");
        // setPackage limits delivery to receivers inside this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("smartdevice.mac",mDeviceMac);
        intent.putExtra("smartdevice.type",mDeviceType);
        intent.putExtra("smartdevice.vcode",mDeviceVCode);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mAddDeviceUtil exists only after an add has been started, so it is stopped only in that
        // case.
        if(mAddDeviceUtil!=null){
            mAddDeviceUtil.stop();
        }
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(mSmartBroadCastReceiver);
    }

    private static final int SCANNIN_GREQUEST_CODE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 333 is coarseTask's request code and 111 coarseTaskToAddDevice's, which EasyPermissions
        // runs again once granted.
        if (requestCode == RC_COARSE_PERM || requestCode == 111) {
            getWifiInfo();
            if (mWifiSsid == null)
                mWifiSsidTv.setText(getString(R.string.wifi_unable));
            else
                mWifiSsidTv.setText(mWifiSsid);
        }
        // Forwarded after the label refresh, so when EasyPermissions re-runs coarseTaskToAddDevice
        // it reads the updated SSID.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    private boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
    }

    //增加一个判定权限
    private boolean hasCoarsePermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Only requests the permission when it is missing; no add starts from here, whether or not it
     * is granted.
     */
    public void coarseTask() {
        if (!hasCoarsePermission()) {
            EasyPermissions.requestPermissions(this, getString(com.minovel.thermotouch.R.string.rationale_coarse), RC_COARSE_PERM, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * The SSID is read from the label, so it is whatever onResume or the permission result last
     * wrote there. Without the permission, it requests location and runs again once it is granted.
     */
    @AfterPermissionGranted(111)
    public void coarseTaskToAddDevice() {
        // Have permission, do the thing!
        if (hasCoarsePermission()) {
            //加载dialog
            mAddDeviceUtil = new AddDeviceUtil(context);
            // Each press replaces any earlier AddDeviceUtil, and only the latest one is kept for
            // onDestroy to stop.
            String ssid = mWifiSsidTv.getText().toString();
            String password = mWifiPwdEdit.getText().toString();
            mAddDeviceUtil.add(ssid, password);
            // The progress dialog gets this activity as its click listener and stays up until the
            // receiver gets a fail or success broadcast.
            mProgressdialog = CustomProgress.show(this, getString(com.minovel.thermotouch.R.string.connecting), false, null, this);

        } else {
            EasyPermissions.requestPermissions(this, getString(com.minovel.thermotouch.R.string.rationale_coarse), 111, Manifest.permission.ACCESS_COARSE_LOCATION);
        }

    }

    private class smartBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On failure the activity stays open so the user can try again; on success it closes.
            if (action.equals("com.smarthome.action_add_device_ap_fail")) {
                // The dialog is still null when success comes from the QR path without an earlier
                // add, hence the check in both branches.
                if (mProgressdialog != null) {
                    mProgressdialog.dialogCancle();
                }
                ToastUtil.showToast(context, com.minovel.thermotouch.R.string.add_device_fail);
            } else if (action.equals("com.smarthome.action_add_device_ap_success")) {
                if (mProgressdialog != null) {
                    mProgressdialog.dialogCancle();
                }
                AddDeviceActivity.this.finish();
            }


        }
    }
}
