/*
 * Collects named device and app properties off the main thread and hands them back as string maps
 * to callbacks registered by tag. getDeviceInfo resolves each requested key on a worker in
 * getDeviceInfoThread, either from a SPUtils cache or live from DeviceUtilIm. It then posts the
 * map to a Handler, which overlays intMap and commonMap on multi-key maps before calling the
 * callback. init must run on a Looper thread before any request, because it creates that Handler
 * and prefetches stable properties into the cache. Static setters push identifiers and battery
 * readings into commonMap at any time.
 */
package com.bilibili.deviceutils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bilibili.deviceutils.exception.ExceptionUtils;
import com.bilibili.deviceutils.helper.DeviceUtilIm;
import com.bilibili.deviceutils.interfaces.BilibiliDeviceCallBack;
import com.bilibili.deviceutils.utils.SPUtils;
import com.bilibili.deviceutils.utils.ThreadManager;
import com.bun.miitmdid.core.JLibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@SuppressWarnings("ALL")
public class BilibiliDevice {
    /**
     * Guards only the null check and creation in getInstance; no other access to shared state
     * takes this lock.
     */
    private static final Object mLock = new Object();
    private static BilibiliDevice instance;
    /**
     * Set only by init and used for every SPUtils read and write and for building DeviceUtilIm, so
     * requests depend on init having run first.
     */
    private static Context mContext;
    /**
     * Built in init and also lazily in getDeviceInfoThread, so whichever runs first creates it
     * from the current mContext.
     */
    private static DeviceUtilIm deviceUtilIm;
    private boolean isDebug = false;
    /**
     * Static, so the once-only part of init is skipped for the rest of the process even if init is
     * called again later.
     */
    private static boolean isInited = false;
    /**
     * Values pushed by the host through setValue, setValues and the static setters; merged last
     * into multi-key results, so a key here replaces both the collected value and any intMap value
     * of the same name.
     */
    private static Map<String, String> commonMap = new HashMap<>();
    /**
     * Holds sdkver and udid from the three-argument init; merged into multi-key results before
     * commonMap.
     */
    private static Map<String, String> intMap = new HashMap<>();
    /**
     * Maps a callback tag to the callback that receives results for it; a second callback with the
     * same tag replaces the first, and the Handler looks the tag up when the result arrives, not
     * when it was requested. The init prefetch uses tag 0.
     */
    private Map<Integer, BilibiliDeviceCallBack> callBackMap = new HashMap<>();
    /**
     * Registered for battery-change broadcasts in init.
     */
    private BatterReciever receiver = new BatterReciever();
    /**
     * Static and created once, so every instance shares the Handler built by the first
     * createHandle call, and its callback lookups go through that instance's callBackMap.
     */
    private static Handler deviceMessageHandler;
    /**
     * Message.what value that marks a posted result map; the Handler ignores messages with any
     * other what.
     */
    private static final int DEVICE_HANDLE = 1;
    public static boolean isInitEntry = false;
    /**
     * Not read by the oa_id lookup directly: getDeviceInfoThread caches whatever this holds the
     * first time oa_id misses the cache.
     */
    public static String oaid = "";
    public static String sdkVer = "";
    public static String udid = "";
    public static String aaid = "";
    public static String vaid = "";

    private static String app_id;
    private static String app_key;
    private static String server_id;
    private static String merchant_ids;


    private BilibiliDevice() {

    }


    /**
     * Calls JLibrary.InitEntry at most once per successful call. An exception is swallowed before
     * isInitEntry is set, so a later call tries again.
     */
    public static void initEntry(Context context) {
        try {
            if (!isInitEntry) {
                JLibrary.InitEntry(context);
                isInitEntry = true;
            }
        } catch (Exception e) {}
    }

    /**
     * Builds the result Handler on first call only; later calls keep the existing one. A Handler
     * made with the no-argument constructor binds to the Looper of the calling thread.
     */
    private void createHandle() {
        //这里必须主线程创建
        if (deviceMessageHandler == null) {
            deviceMessageHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == DEVICE_HANDLE) {
                        // arg1 carries the callback tag that getDeviceInfo was given, so the
                        // result goes to whichever callback currently holds that tag.
                        int type = msg.arg1;
                        //如果回调为空，则不执行回调
                        if (callBackMap.get(type) != null) {
                            Map<String, String> map = (Map<String, String>) msg.obj;
                            // A single-key result is returned as collected, without extra data.
                            // For example, a request for brand alone yields one entry, while brand
                            // plus model yields those two plus sdkver, udid and every commonMap
                            // key. intMap goes in first so commonMap wins on shared keys.
                            if (map.size() != 1) {
                                //填补其他sdk数据。。。
                                map.putAll(intMap);
                                map.putAll(commonMap);
                            }
                            // Only the success path is reported from here. A failure inside
                            // getDeviceInfo is reported to the callback by the worker thread.
                            callBackMap.get(type).success(ExceptionUtils.SUCCESS.getExecptionCode(), map);
                        }
                    }
                }
            };
        }
    }


    /**
     * Requests the full key list under the given tag; with more than one key, the result always
     * gets the intMap and commonMap overlay.
     */
    private void getAllDeviceInfo(final int type) {
        List<String> infoList = getAllDeviceInfoType();
        getDeviceInfo(infoList, type);
    }

    /**
     * Builds a fresh list on each call. Each entry must match a case label in getDeviceInfoThread
     * exactly, including case and the trailing space in "boot_time ". Entries without a label,
     * such as udid, vaid and aaid, resolve to "unknown" unless the overlay supplies them.
     */
    private List<String> getAllDeviceInfoType() {
        List<String> infoList = new ArrayList<>();
        infoList.add("android_id");
        infoList.add("broad");
        infoList.add("brand");
        infoList.add("host");
        infoList.add("device");
        infoList.add("manufacturer");
        infoList.add("display_name");
        infoList.add("pf_ver");
        infoList.add("os");
        infoList.add("incremental");
        infoList.add("code_name");
        infoList.add("model");
        infoList.add("osapi");
        infoList.add("sensor");
        infoList.add("camzoom");
        infoList.add("camCnt");
        infoList.add("cam_light");
        infoList.add("cam_px");
        infoList.add("cam_pa");
        infoList.add("iso");
        infoList.add("dp");
        infoList.add("cpu_info");
        infoList.add("abis");
        infoList.add("cpu_cnt");
        infoList.add("cpu_freq");
        infoList.add("user_agent");
        infoList.add("oa_id");
        infoList.add("icc_id");
        infoList.add("gad_id");
        infoList.add("bt_mac");
        infoList.add("mac");
        infoList.add("serial");
        infoList.add("build_time");
        infoList.add("brighiness");
        infoList.add("available_system");
        infoList.add("available_sm");
        infoList.add("sd_memory");
        infoList.add("total_storage");
        infoList.add("total_memory");
        infoList.add("net_type");
        infoList.add("operator");
        infoList.add("sim_state");
        infoList.add("ssid");
        infoList.add("bssid");
        infoList.add("wifi_list");
        infoList.add("orientation");
        // The trailing space is part of the key; it matches the identical case label and is the
        // key the caller sees in the map.
        infoList.add("boot_time ");
        infoList.add("times_tamp");
        infoList.add("appName");
        infoList.add("app_code");
        infoList.add("app_ver");
        infoList.add("install_time");
        infoList.add("pkg_name");
        infoList.add("input");
        infoList.add("sign");
        infoList.add("is_debug");
        infoList.add("battery_health");
        infoList.add("battery_level");
        infoList.add("battery_temp");
        infoList.add("loc");
        infoList.add("local_ip");
        infoList.add("is_axposed");
        infoList.add("is_emu");
        infoList.add("is_root");
        infoList.add("imei");
        infoList.add("bid");
        // Has an empty case in getDeviceInfoThread, so it reads "unknown" unless the
        // three-argument init put sdkver into intMap.
        infoList.add("sdkver");
        infoList.add("chid");
        infoList.add("fts");
        infoList.add("frist");
        infoList.add("net");
        infoList.add("band");
        infoList.add("emu");
        infoList.add("cpuVendor");
        infoList.add("cell");
        infoList.add("imsi");
        infoList.add("maps");
        infoList.add("files");
        infoList.add("virtual");
        infoList.add("virtualproc");
        infoList.add("apps");
        infoList.add("guid");
        infoList.add("uid");
        infoList.add("udid");
        infoList.add("vaid");
        infoList.add("aaid");
        infoList.add("screen_inch");
        infoList.add("kernel_ver");
        infoList.add("time_zone");
        infoList.add("lang");
        return infoList;
    }


    /**
     * Runs the lookups on a ThreadManager worker and posts the finished map to
     * deviceMessageHandler.
     * A null or empty list posts nothing, so no callback fires.
     */
    private void getDeviceInfo(final List<String> deviceTypeList, final int type) {

        ThreadManager.getInstance().startThread().execute(new Runnable() {
            @Override
            public void run() {
                // The check happens on the worker, so a null or empty list still occupies a worker
                // task briefly but reports nothing.
                if (deviceTypeList != null && deviceTypeList.size() > 0) {
                    // If init has not run, deviceMessageHandler is null. The resulting exception,
                    // like any getter failure, is reported to the callback registered under type.
                    try {

                        // Keys are looked up in list order, one after another on this single
                        // worker task, so a slow getter delays the whole result. Duplicate keys
                        // collapse into one map entry.
                        Map<String, String> map = new HashMap<>();
                        for (String deviceType : deviceTypeList) {
                            //入参是string String找到对应属性属性数值
                            String value = getDeviceInfoThread(deviceType);
                            map.put(deviceType, value);
                        }
                        // The map is handed to the Handler thread and then changed there by the
                        // overlay merge, so it must not be reused after sending.
                        Message message = new Message();
                        message.obj = map;
                        message.what = DEVICE_HANDLE;
                        message.arg1 = type;
                        deviceMessageHandler.sendMessage(message);
                    } catch (Exception e) {
                        // The error reports the NULL code in both arguments, whatever the actual
                        // exception was. No map is sent, so a failing key loses the results of
                        // every other key in the request.
                        if (callBackMap.get(type) != null) {
                            callBackMap.get(type).error(ExceptionUtils.NULL.getExecptionCode(), ExceptionUtils.NULL.getExecptionCode());
                        }
                    }
                }
            }
        });
    }


    /**
     * Resolves one key to a non-empty string. Cached keys read SPUtils, fetch from DeviceUtilIm
     * only when the stored value is empty, and store non-empty results. Live keys call their
     * getter twice, once for the null test and once for the value. Unknown keys and the empty
     * cases give "unknown". An empty fetched value is not stored, so it is fetched again on the
     * next request.
     */
    private String getDeviceInfoThread(String deviceType) {

        // Covers a request that reaches here before init has built the helper.
        if (deviceUtilIm == null) {
            deviceUtilIm = new DeviceUtilIm(mContext);
        }

        // Default for keys with no case, empty cases and getters that return null.
        String value = "unknown";
        switch (deviceType) {
            case "android_id":
                // getSpValue defaults to "", so equals("") and TextUtils.isEmpty take the same
                // branch for a missing key. Each cached branch reads the preference twice on a
                // hit.
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getAndroId();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "broad":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getBoard();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "brand":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getBrand();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "host":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getHost();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "device":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getDevice();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "manufacturer":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getManufacturer();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;

            case "display_name":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getDisplayName();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "pf_ver":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getOsVer();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "os":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getOs();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "incremental":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getBuildIt();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "code_name":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getCodeName();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "model":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getModle();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "osapi":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getOsApi();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "sensor":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getSensors();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "camzoom":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getCamzoom();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "camCnt":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getCamcnt();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "cam_light":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getCamLight();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "cam_px":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getCampx();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "cam_pa":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getCampa();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "iso":
                // Not cached: the SIM country is read fresh on every request.
                if (deviceUtilIm.getSimCountryIso() != null) {
                    value = deviceUtilIm.getSimCountryIso();
                }
                break;
            case "dp":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getDensityInfo();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "cpu_info":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getCPUInfo();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "abis":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getCPU_ABIS();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "cpu_cnt":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getCpuCount();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "cpu_freq":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getCpuFreq();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "user_agent":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getUserAgent();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "oa_id":
                // On a cache miss the getter's result is discarded and the static oaid field is
                // stored instead, so this call returns "unknown". For example, after setOaid("x"),
                // the first oa_id request gives "unknown" and stores "x", and the next gives "x".
                // If oaid is still "", nothing is stored and every request repeats the miss.
                if (getSpValue(mContext, deviceType).equals("")) {
                    //缓存当前静态字段中的 oaid，本次返回 unknown
                    deviceUtilIm.getOaid();
                    putSpValue(mContext, deviceType, oaid);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "icc_id":
                if (deviceUtilIm.getICCID() != null) {
                    value = deviceUtilIm.getICCID();
                }
                break;
            case "gad_id":
                if (deviceUtilIm.getGadid() != null) {
                    value = deviceUtilIm.getGadid();
                }
                break;
            case "bt_mac":
                if (deviceUtilIm.getBlueToothMac() != null) {
                    value = deviceUtilIm.getBlueToothMac();
                }
                break;
            case "mac":
                // A cached value equal to this literal is treated like an empty cache, so the MAC
                // is read again and stored if non-empty; any other cached value is returned
                // without a new read.
                if (getSpValue(mContext, deviceType).equals("") || getSpValue(mContext, deviceType).equals(
                        "02:00:00:00:00:00")) {
                    value = deviceUtilIm.getWifiMac();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "serial":
                if (deviceUtilIm.getSerial() != null) {
                    value = deviceUtilIm.getSerial();
                }
                break;
            case "build_time":
                if (TextUtils.isEmpty(getSpValue(mContext, deviceType))) {
                    value = deviceUtilIm.getBuildTime();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "brighiness":
                if (deviceUtilIm.getBrightness() != null) {
                    value = deviceUtilIm.getBrightness();
                }
                break;
            case "available_system":
                if (deviceUtilIm.getAvailableSystem() != null) {
                    value = deviceUtilIm.getAvailableSystem();
                }
                break;
            case "available_sm":
                if (deviceUtilIm.getAvailableSM() != null) {
                    value = deviceUtilIm.getAvailableSM();
                }
                break;
            case "sd_memory":
                if (deviceUtilIm.getSdMemory() != null) {
                    value = deviceUtilIm.getSdMemory();
                }
                break;
            case "total_storage":
                if (deviceUtilIm.getTotalStorage() != null) {
                    value = deviceUtilIm.getTotalStorage();
                }
                break;
            case "total_memory":
                if (deviceUtilIm.getTotalMemory() != null) {
                    value = deviceUtilIm.getTotalMemory();
                }
                break;
            case "net_type":
                if (deviceUtilIm.getNetworkType() != null) {
                    value = deviceUtilIm.getNetworkType();
                }
                break;
            case "operator":
                if (deviceUtilIm.getSimOperator() != null) {
                    value = deviceUtilIm.getSimOperator();
                }
                break;
            case "sim_state":
                if (deviceUtilIm.getSimState() != null) {
                    value = deviceUtilIm.getSimState();
                }
                break;
            case "ssid":
                if (deviceUtilIm.getSsid() != null) {
                    value = deviceUtilIm.getSsid();
                }
                break;
            case "bssid":
                if (deviceUtilIm.getBssid() != null) {
                    value = deviceUtilIm.getBssid();
                }
                break;
            case "wifi_list":
                if (deviceUtilIm.getWifiList() != null) {
                    value = deviceUtilIm.getWifiList();
                }
                break;
            case "orientation":
                if (deviceUtilIm.getOrientation() != null) {
                    value = deviceUtilIm.getOrientation();
                }
                break;
            // Must stay identical to the list entry, trailing space included, or the key falls to
            // the default and reads "unknown".
            case "boot_time ":
                if (deviceUtilIm.getBoot() != null) {
                    value = deviceUtilIm.getBoot();
                }
                break;
            case "times_tamp":
                if (deviceUtilIm.getSysTime() != null) {
                    value = deviceUtilIm.getSysTime();
                }
                break;
            case "install_time":
                if (deviceUtilIm.getAppIT() != null) {
                    value = deviceUtilIm.getAppIT();
                }
                break;
            case "pkg_name":
                if (deviceUtilIm.getAppPN() != null) {
                    value = deviceUtilIm.getAppPN();
                }
                break;
            case "appName":
                if (deviceUtilIm.getAppName() != null) {
                    value = deviceUtilIm.getAppName();
                }
                break;
            case "app_ver":
                if (deviceUtilIm.getAppVn() != null) {
                    value = deviceUtilIm.getAppVn();
                }
                break;
            case "app_code":
                if (deviceUtilIm.getAppVc() != null) {
                    value = deviceUtilIm.getAppVc();
                }
                break;
            case "input":
                if (deviceUtilIm.getInput() != null) {
                    value = deviceUtilIm.getInput();
                }
                break;
            case "sign":
                if (deviceUtilIm.getSigndn() != null) {
                    value = deviceUtilIm.getSigndn();
                }
                break;
            case "is_debug":
                if (deviceUtilIm.isEnableADB() != null) {
                    value = deviceUtilIm.isEnableADB();
                }
                break;
            // No lookup; the returned "unknown" is replaced by the intMap value in multi-key
            // results when the three-argument init set it.
            case "sdkver":
                break;
            case "battery_health":
                if (deviceUtilIm.getBatteryHealt() != null) {
                    value = deviceUtilIm.getBatteryHealt();
                }
                break;
            case "battery_level":
                if (deviceUtilIm.getBatteryLevel() != null) {
                    value = deviceUtilIm.getBatteryLevel();
                }
                break;
            case "battery_temp":
                if (deviceUtilIm.getBatteryTemp() != null) {
                    value = deviceUtilIm.getBatteryTemp();
                }
                break;
            case "loc":
                if (deviceUtilIm.getLocation() != null) {
                    value = deviceUtilIm.getLocation();
                }
                break;
            case "local_ip":
                if (deviceUtilIm.getLocalIp() != null) {
                    value = deviceUtilIm.getLocalIp();
                }
                break;
            case "is_axposed":
                if (deviceUtilIm.getAxposed() != null) {
                    value = deviceUtilIm.getAxposed();
                }
                break;
            case "imei":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getDeviceId();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "is_emu":
                if (deviceUtilIm.getBsEmu() != null) {
                    value = deviceUtilIm.getBsEmu();
                }
                break;
            case "is_root":
                if (deviceUtilIm.getIsRoot() != null) {
                    value = deviceUtilIm.getIsRoot();
                }
                break;
            case "bid":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getBid();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "chid":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getChannelName();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "fts":
                // String.valueOf turns the getter's result into text, so the empty-value fallback
                // below does not apply to it.
                value = String.valueOf(deviceUtilIm.getFts());
                break;
            case "frist":
                value = String.valueOf(deviceUtilIm.isFirst());
                break;
            case "uid":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getUid();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "net":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getNet();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "band":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getBand();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            // emu and imsi both resolve to "unknown"; only commonMap can supply them, and only in
            // multi-key results.
            case "emu":
                break;
            case "cpuVendor":
                if (getSpValue(mContext, deviceType).equals("")) {
                    // Passes the key itself to getBsCPUInfo, and the result is cached like the
                    // other stable keys.
                    value = deviceUtilIm.getBsCPUInfo("cpuVendor");
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "cell":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getCellId();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "imsi":
                break;
            case "maps":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getMaps();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "files":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getfile();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "guid":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getGuid();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "virtual":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getvirtual();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "virtualproc":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getvirtualProc();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "apps":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getAppList();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "screen_inch":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getScreenPhysicSize();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "kernel_ver":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getKernelVersion();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "time_zone":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getTimeZone();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            case "lang":
                if (getSpValue(mContext, deviceType).equals("")) {
                    value = deviceUtilIm.getLang();
                    putSpValue(mContext, deviceType, value);
                } else {
                    value = getSpValue(mContext, deviceType);
                }
                break;
            // Any key without a label, including udid, vaid, aaid and misspelled requests, falls
            // through here and yields "unknown".
            default:
                break;
        }

        // Final guard: a getter or cache that returned "" still yields "unknown", so every map
        // value is non-empty.
        return TextUtils.isEmpty(value) ? "unknown" : value;
    }


    /**
     * The lock guards only creation. Every later call returns the same instance, and init relies
     * on it through the static instance.
     */
    public static BilibiliDevice getInstance() {
        // The assignment runs inside the lock so two threads racing on the first call end up with
        // one instance.
        synchronized (mLock) {
            instance = instance == null ? new BilibiliDevice() : instance;
        }
        return instance;
    }


    /**
     * Prefetch run by init under tag 0: it fills the SPUtils cache for stable keys, and a callback
     * registered with tag 0 would also receive its result map.
     */
    private void getNoChangeDeviceInfo() {
        List<String> infoList = getNoChangeDeviceInfoList();
        getDeviceInfo(infoList, 0);
    }

    /**
     * Holds 27 keys. All but iso use the cache, so one prefetch stores 26 values for later
     * requests, skipping any that came back empty.
     */
    private List<String> getNoChangeDeviceInfoList() {
        List<String> infoList = new ArrayList<>();

        infoList.add("imei");
        infoList.add("android_id");
        infoList.add("broad");
        infoList.add("brand");
        infoList.add("host");
        infoList.add("device");
        infoList.add("manufacturer");
        infoList.add("display_name");
        infoList.add("pf_ver");
        infoList.add("os");
        infoList.add("incremental");
        infoList.add("code_name");
        infoList.add("model");
        infoList.add("osapi");
        infoList.add("sensor");
        infoList.add("camzoom");
        infoList.add("camCnt");
        infoList.add("cam_light");
        infoList.add("cam_px");
        infoList.add("cam_pa");
        infoList.add("iso");
        infoList.add("dp");
        infoList.add("cpu_info");
        infoList.add("abis");
        infoList.add("cpu_cnt");
        infoList.add("cpu_freq");
        infoList.add("user_agent");
        return infoList;

    }


    /**
     * Only the varargs array itself is checked for null. An empty array builds an empty list,
     * which getDeviceInfo ignores, so neither success nor error is reported. A null callBack
     * throws here.
     */
    public void getDeviceInfoAsync(final BilibiliDeviceCallBack callBack, final String... deviceType) {
        // Only a null varargs array reaches this branch. The error goes straight to the caller's
        // callback on the calling thread, and the callback is not registered.
        if (deviceType == null) {
            callBack.error(ExceptionUtils.NULL.getExecptionCode(), ExceptionUtils.NULL.getExecptionCode());
            return;
        }
        // Registered before the worker starts, so the Handler can find it when the result arrives.
        // A callback already holding this tag is replaced.
        callBackMap.put(callBack.getTag(), callBack);
        List<String> infoList = new ArrayList<>();
        // Duplicate keys are kept in the list but merge in the map. For example, ("brand",
        // "brand") gives a list of two, a map of one, and so no overlay.
        for (String type : deviceType) {
            infoList.add(type);
        }

        getDeviceInfo(infoList, callBack.getTag());
    }

    /**
     * Requests every known key under the callback's tag; a null callBack throws at once, before
     * anything is registered.
     */
    public void getDeviceInfoAsync(final BilibiliDeviceCallBack callBack) {
        callBackMap.put(callBack.getTag(), callBack);
        getAllDeviceInfo(callBack.getTag());
    }

    /**
     * @param context application
     */

    public void init(Application context) {
        // A null context throws here, before any state is changed.
        mContext = Objects.requireNonNull(context);
        //电量监听注册
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registration runs on every call to init, because it comes before the once-only guard
        // below.
        context.registerReceiver(receiver, intentFilter);
        //初始化方法只能执行一次
        if (isInited) {
            return;
        }
        isInited = true;
        // Created before the prefetch so the worker's lookups use this context's helper.
        deviceUtilIm = new DeviceUtilIm(mContext);
        // Must run on a thread with a Looper, normally the main thread, because createHandle
        // builds a Handler without an explicit Looper. instance is the one from
        // getInstance, which is the only way to obtain one.
        instance.createHandle();
        // Starts the cache prefetch after the Handler exists, so its result message has somewhere
        // to go.
        instance.getNoChangeDeviceInfo();

        // Runs last, after the prefetch has been handed to the worker, so it does not delay that
        // task's start.
        initEntry(mContext);
    }

    /**
     * An empty or null sdkVer is stored as "". udid is stored exactly as given, including null,
     * and overwrites a collected udid in multi-key results.
     */
    public void init(Application context, String sdkVer, String udid) {
        // Only sdkVer is normalised; udid gets no such treatment.
        if (TextUtils.isEmpty(sdkVer)) {
            sdkVer = "";
        }
        BilibiliDevice.sdkVer = sdkVer;
        // Written before init's once-only guard, so calling this again updates sdkver and udid in
        // later results even though the rest of setup is skipped.
        BilibiliDevice.intMap.put("sdkver", sdkVer);
        BilibiliDevice.intMap.put("udid", udid);

        init(context);
    }

    /**
     * Returns the stored string for key, or "" when none is stored, so callers can test emptiness
     * without a null check.
     */
    private String getSpValue(Context context, String key) {
        return (String) SPUtils.get(context, key, "");
    }

    private void putSpValue(Context context, String key, String value) {
        // Skipping empty values keeps "" from ever being cached, which is what lets a failed
        // lookup be retried on the next request.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            SPUtils.put(context, key, value);
        }
    }


    /**
     * Takes effect only on multi-key results delivered after this call, where it replaces any
     * collected value of the same key.
     */
    public void setValue(String key, String value) {
        commonMap.put(key, value);
    }

    /**
     * Copies all entries into commonMap; a null map throws from HashMap.putAll.
     */
    public void setValues(Map<String, String> params) {
        commonMap.putAll(params);
    }

    /**
     * Updates both commonMap, for multi-key overlays, and the static oaid that the oa_id lookup
     * caches on a miss. A value already cached in SPUtils is not changed, so single-key oa_id
     * requests keep returning the cached one.
     */
    public static void setOaid(String id) {
        commonMap.put("oa_id", id);
        BilibiliDevice.oaid = id;
    }

    /**
     * aaid has no lookup of its own, so this value is the only non-"unknown" source for it, and
     * only in multi-key results.
     */
    public static void setAaid(String id) {
        commonMap.put("aaid", id);
        BilibiliDevice.aaid = id;
    }

    public static void setVaid(String id) {
        commonMap.put("vaid", id);
        BilibiliDevice.vaid = id;
    }

    /**
     * The three values replace the collected battery readings in every later multi-key result.
     */
    protected static void setBatterInfo(String health, String level, String temperature) {
        commonMap.put("battery_health", health);
        commonMap.put("battery_level", level);
        commonMap.put("battery_temp", temperature);
        // bsGameMap gets only the level, and only once that map exists.
        if (BilibiliDeviceGame.bsGameMap != null) {
            //传入需要修改的数据
            BilibiliDeviceGame.bsGameMap.put("battery_level", level);
        }
    }
}
