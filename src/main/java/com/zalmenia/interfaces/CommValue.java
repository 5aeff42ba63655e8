/*
 * Shared constants: request codes, intent extra and action keys, preference keys, access-point
 * defaults, message codes, mode numbers and the temperature set range. Senders and receivers match
 * against this one place. Interface fields are implicitly public static final, so every name here
 * is a compile-time constant.
 */
package com.zalmenia.interfaces;

public interface CommValue {
    public static final int SWITCHOPEN = 1;
    public static final int MODECHANGEREQUEST = 2;
    public static final int TEMPREQUEST = 3;

    public static final int RC_STORAGEANDCAMERA_PERM = 222;
    public static final int RC_CAMERA_PERM = 111;
    public static final int RC_COARSE_PERM = 333;
    int GPS_REQUEST_CODE = 444;

    String MANUFACTURERCODE = "9T144920";
    // intent 传值
    String INTENT_FAILED = "intent_failed";
    String INTENT_CATE = "intent_cate";
    String INTENT_UNIQUE = "intent_unique";
    String INTENT_CUSTYPE = "intent_custype";
    /**
     * This is the same string as INTENT_MAC, so an extra stored under one key is read back under
     * the other.
     */
    String INTENT_SLAVEID = "intent_mac";
    String INTENT_SECTION = "intent_section";
    String INTENT_MAC = "intent_mac";
    String INTENT_SSID = "intent_ssid";
    String INTENT_ADDRESS = "intent_address";
    String INTENT_POS = "intent_pos";
    String INTENT_TITLE = "intent_title";
    String INTENT_DEVICEIINFO = "intent_device_info";


    String ACTION_MUL = "action_mul";
    String ACTION_ADD_DEVICE = "action_add_device";
    String ACTION_SET_PHONE_INFO = "ACTION_SET_PHONE_INFO";
    String ACTION_RELINK = "action_relink";
    String ACTION_SERVICE = "action_service";
    String ACTION_SSID = "action_ssid";
    String ACTION_REFRESH_LIST="action_refresh_list";// 刷新列表数据

    String SHA_MAC = "mac_address";
    String SHA_PSW = "mac_psw";
    String SHA_SSID = "mac_ssid";
    String SHA_SSID_IP = "ssid_ip";

    String DEFAULT_SSID = "E-thermostat_ap";
    String DEFAULT_AP_IP = "192.168.206.1";

    /**
     * One minute in milliseconds: 1 × 60 × 1000 = 60000.
     */
    int TIME_OUT_ADD = 1 * 60 * 1000;
    int WHAT_MODES = 2;
    int WHAT_TITLE = 6;
    int WHAT_ADD_SUCCESS = 3;
    int WHAT_DEVICEID = 1;
    int WHAT_REFRESH_LIST = 4;
    int WHAT_DISMISS_DIALOG = 50;

    int WHAT_START_COUNTDOWN = 5;
    int WHAT_TEMP_CHANGE_FAILED = 38;
    int WHAT_TEMP_CHANGE_SUCCESS = 37;
    int WHAT_CLOSE_DIALOG = 36;
    int WHAT_REFRESH_TIMEOUT = 34;
    int WHAT_REFRESH_SHOW = 32;
    int WHAT_SHOW_ERR_DIALOG = 17;
    int WHAT_REFRESH_SET_DETAIL = 16;
    int WHAT_REFRESH_ADPATER = 8;
    int WHAT_REFRESH_FAST = 9;
    int WHAT_SHOW_DIALOG = 49;
    //开关和模式设置
    int WHAT_SWITCH_CHANGE_SUCCESS = 41;
    int WHAT_SWITCH_CHANGE_FAILED = 48;
    int WHAT_TOAST_MSG = 35;
    int WHAT_REFRESH_TEMP = 7;
    int WHAT_MODE_CHANGE_FAILED = 40;
    int WHAT_MODE_CHANGE_SUCCESS = 39;
    /**
     * This equals WHAT_TEMP_CHANGE_SUCCESS (37), so a receiver can't tell the two apart by value,
     * and Java rejects both as case labels in one switch.
     */
    int WHAT_CANCEL_CONN = 37;
    /**
     * These reuse 49 and 50, the values of WHAT_SHOW_DIALOG and WHAT_DISMISS_DIALOG, with the same
     * consequence.
     */
    int WHAT_CUS_CHANGE_SUCCESS = 49;
    int WHAT_CUS_CHANGE_FAILED = 50;

    int COMFORTABLE = 0;
    int ENERGY_SAVING = 1;
    int MODE_CUSTOM = 4;
    int MODE_OUT = 3;
    int MODE_PLAY = 2;

    /**
     * The set-point limits are 5 and 35, declared as floats to compare directly with float seek
     * values.
     */
    float maxSetTemp = 35;
    float minSetTemp = 5;
}
