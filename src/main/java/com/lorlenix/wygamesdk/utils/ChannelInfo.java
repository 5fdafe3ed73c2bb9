/*
 * Gathers this game SDK's ad-channel parameters once per process and hands them out through
 * getters. The private constructor runs initChannelInfo, which looks up each key in the channel
 * string from MCPTool through findChannelInfo. For the four core ids only, a result still equal to
 * its default resource leads to a second lookup in an assets properties file, and only when
 * hasChannelInfoFile finds that file. Key names, separators, defaults and the file name all come
 * from string resources through ResUtils, so ResUtils must resolve resources and return a context
 * before getInstance first runs. Version data and the MAC address are read again on every call
 * instead of being cached.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.lorlenix.multiChannelPackageTool.MCPTool;

import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Properties;

public class ChannelInfo {

    /**
     * Volatile so that a thread that reads instance outside the lock sees a fully built object,
     * which the double-checked locking in getInstance depends on.
     */
    private static volatile ChannelInfo instance=null;

    private ChannelInfo(){
        //初始化渠道信息
        initChannelInfo();
    }

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each building an instance and running
     * initChannelInfo twice.
     */
    public static ChannelInfo getInstance() {
        if (instance==null){
            synchronized (ChannelInfo.class){
                if (instance == null){
                    instance = new ChannelInfo();
                }
            }
        }
        return instance;
    }

    //渠道信息，广告投放计划id
    private String campaignId;
    //渠道信息，广告投放版本id
    private String versionId;
    //渠道信息，广告投放包id
    private String packageId;
    //渠道信息，sdk版本号
    private String sdkVersion;

    //广点通投放参数，广点通用户唯一标识
    private String gdtUid;
    //广点通投放参数，广点通app_key
    private String gdtAppKey;
    //头条投放参数，头条app_id
    private String ttAppId;
    //头条投放参数，头条渠道id
    private String ttChannelId;
    //百度投放参数，百度app_id
    private String bdAppId;
    //百度投放参数，百度app_key
    private String bdAppKey;
    //uc投放参数，uc应用id
    private String ucAppId;
    //uc投放参数，uc应用名称
    private String ucAppName;
    //uc投放参数，uc渠道id
    private String ucChannelId;

    //外部广告,参数一
    public static String otherAdParameterOne;
    //外部广告,参数二
    public static String otherAdParameterTwo;
    //外部广告,参数三
    public static String otherAdParameterThree;
    //外部广告,参数四
    public static String otherAdParameterFour;
    //外部广告,参数五
    public static String otherAdParameterFive;

    //从assets里读取的渠道信息
    private String loadChannelInfoFromAssets(String key,String defaultValue){
        // Loads the whole assets file named by key_channel_info_file_name on every call. After an
        // IOException the stack trace is printed and control falls through to the last return of
        // defaultValue. Any other Throwable returns defaultValue at once.
        try {
            Properties properties = new Properties();
            //渠道信息文件名
            String fileName = ResUtils.getString(ResUtils.getResId("key_channel_info_file_name","string"));
            InputStream in = ResUtils.getContext().getAssets().open(fileName);
            properties.load(in);
            in.close();
            String value = properties.getProperty(key);
            // A missing key (null) and a key with an empty value both give defaultValue, so an
            // empty entry in the file cannot replace the default.
            if (TextUtils.isEmpty(value)){
                return defaultValue;
            }else {
                return value;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            if (!TextUtils.isEmpty("")){
                defaultValue = "";
            }
            return defaultValue;
        }

        if (!TextUtils.isEmpty("")){
            defaultValue = "";
        }
        return defaultValue;
    }

    //由key寻找渠道信息
    private String findChannelInfo(String key,String defaultValue){
        // String.split reads the channel_info_separator resource as a regular expression. The
        // first entry that contains key anywhere in its text wins, not only as a prefix, so entry
        // order decides the result when one key's text appears inside another entry.
        String channelInfo = MCPTool.getChannelInfo(ResUtils.getContext(),null,"");
        String[] split = channelInfo.split(ResUtils.getString(ResUtils.getResId("channel_info_separator","string")));
        for (String s : split) {
            if (s.contains(key)){
                // The value is everything after the first occurrence of the separator resource.
                // For example, with entry "cid=42" and separator "=", indexOf gives 3 and
                // substring(4) yields "42". If the separator is absent, indexOf returns -1,
                // valueStart becomes 0, and the whole entry is returned.
                int valueStart = s.indexOf(ResUtils.getString(ResUtils.getResId("separator","string")))+1;
                defaultValue = s.substring(valueStart);
                break;
            }
        }
        return defaultValue;
    }

    //初始化渠道信息
    private void initChannelInfo(){
        //从渠道包(多渠道打包工具生成包)里取出campaignId
        campaignId = findChannelInfo(ResUtils.getString(ResUtils.getResId("wy_key_campaign_id","string")),ResUtils.getString(ResUtils.getResId("default_campaign_id","string")));
        //如果渠道包里没有取到campaignId则读取assets里的渠道信息文件
        if (campaignId.equals(ResUtils.getString(ResUtils.getResId("default_campaign_id","string")))&&hasChannelInfoFile()){
            //从渠道信息文件读取渠道信息
            campaignId = loadChannelInfoFromAssets(ResUtils.getString(ResUtils.getResId("wy_key_campaign_id","string")),ResUtils.getString(ResUtils.getResId("default_campaign_id","string")));
        }
        // Uses the same two-step lookup as campaignId. The fallback test compares against
        // default_version_id, so a channel value that truly equals the default also sends the
        // lookup to the assets file, when that file exists.
        versionId = findChannelInfo(ResUtils.getString(ResUtils.getResId("wy_key_version_id","string")),ResUtils.getString(ResUtils.getResId("default_version_id","string")));
        if (versionId.equals(ResUtils.getString(ResUtils.getResId("default_version_id","string")))&&hasChannelInfoFile()){
            //从渠道信息文件读取渠道信息
            versionId = loadChannelInfoFromAssets(ResUtils.getString(ResUtils.getResId("wy_key_version_id","string")),ResUtils.getString(ResUtils.getResId("default_version_id","string")));
        }

        packageId = findChannelInfo(ResUtils.getString(ResUtils.getResId("wy_key_package_id","string")),ResUtils.getString(ResUtils.getResId("default_package_id","string")));
        if (packageId.equals(ResUtils.getString(ResUtils.getResId("default_package_id","string")))&&hasChannelInfoFile()){
            packageId = loadChannelInfoFromAssets(ResUtils.getString(ResUtils.getResId("wy_key_package_id","string")),ResUtils.getString(ResUtils.getResId("default_package_id","string")));
        }

        sdkVersion = findChannelInfo(ResUtils.getString(ResUtils.getResId("wy_key_sdk_version","string")),ResUtils.getString(ResUtils.getResId("default_sdk_version","string")));
        if (sdkVersion.equals(ResUtils.getString(ResUtils.getResId("default_sdk_version","string")))&&hasChannelInfoFile()){
            sdkVersion = loadChannelInfoFromAssets(ResUtils.getString(ResUtils.getResId("wy_key_sdk_version","string")),ResUtils.getString(ResUtils.getResId("default_sdk_version","string")));
        }

        // The ad-network parameters come only from the channel string. They default to an empty
        // string and never read the assets file.
        gdtUid = findChannelInfo(ResUtils.getString(ResUtils.getResId("wy_gdt_uid","string")),"");
        gdtAppKey = findChannelInfo(ResUtils.getString(ResUtils.getResId("wy_gdt_app_key","string")),"");

        ttAppId = findChannelInfo(ResUtils.getString(ResUtils.getResId("wy_tt_app_id","string")),"");
        ttChannelId = findChannelInfo(ResUtils.getString(ResUtils.getResId("wy_tt_channel_id","string")),"");

        bdAppId = findChannelInfo(ResUtils.getString(ResUtils.getResId("wy_bd_app_id","string")),"");
        bdAppKey = findChannelInfo(ResUtils.getString(ResUtils.getResId("wy_bd_app_key","string")),"");

        ucAppId = findChannelInfo(ResUtils.getString(ResUtils.getResId("wy_uc_app_id","string")),"");
        ucAppName = findChannelInfo(ResUtils.getString(ResUtils.getResId("wy_uc_app_name","string")),"");
        ucChannelId = findChannelInfo(ResUtils.getString(ResUtils.getResId("wy_uc_channel_id","string")),"");

        // These five are stored in public static fields, so every reader shares one copy. They
        // stay null until getInstance has built the instance, and any direct write from outside
        // replaces what initialisation set.
        otherAdParameterOne = findChannelInfo(ResUtils.getString(ResUtils.getResId("wy_other_ad_parameter_one","string")),"");
        otherAdParameterTwo = findChannelInfo(ResUtils.getString(ResUtils.getResId("wy_other_ad_parameter_two","string")),"");
        otherAdParameterThree = findChannelInfo(ResUtils.getString(ResUtils.getResId("wy_other_ad_parameter_three","string")),"");
        otherAdParameterFour = findChannelInfo(ResUtils.getString(ResUtils.getResId("wy_other_ad_parameter_four","string")),"");
        otherAdParameterFive = findChannelInfo(ResUtils.getString(ResUtils.getResId("wy_other_ad_parameter_five","string")),"");
    }

    //是否存在渠道信息文件
    private boolean hasChannelInfoFile() {
        String[] names = null;
        try {
            // list("") lists only the top level of assets, so the file matches only if it sits at
            // the root under exactly the resource name. An IOException gives false.
            names = ResUtils.getContext().getAssets().list("");

            for (String name : names) {
                //渠道信息文件名
                if (ResUtils.getString(ResUtils.getResId("key_channel_info_file_name","string")).equals(name)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    //获取渠道信息，广告投放计划id
    public String getCampaignId() {
        return campaignId;
    }

    //获取渠道信息，广告投放版本id
    public String getVersionId() {
        return versionId;
    }

    //获取渠道信息，广告投放包id
    public String getPackageId() {
        return packageId;
    }

    //获取渠道id
    public String getWyChannelId() {
        // This value comes from ResUtils, not from the channel data loaded in this class.
        return ResUtils.wyChannelId;
    }

    //获取渠道信息，sdk版本号
    public String getSdkVersion() {
        return sdkVersion;
    }

    //获取应用的versionCode
    public String getVersionCode() {
        String versionCode = "";
        try {
            // The int versionCode is turned into a string by concatenation. If the package lookup
            // throws NameNotFoundException, the empty string from the line above is returned.
            versionCode = "" + ResUtils.getContext().getPackageManager().getPackageInfo(ResUtils.getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //获取应用的versionName
    public String getVersionName() {
        String versionName = "";
        try {
            // Returns PackageInfo.versionName as it is. It is empty only when the lookup fails.
            versionName = ResUtils.getContext().getPackageManager().getPackageInfo(ResUtils.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    //获取广点通投放参数，广点通用户唯一标识
    public String getGdtUid() {
        return gdtUid;
    }

    //获取广点通投放参数，广点通app_key
    public String getGdtAppKey() {
        return gdtAppKey;
    }

    //获取头条投放参数，头条app_id
    public String getTtAppId() {
        return ttAppId;
    }

    //获取头条投放参数，头条渠道id
    public String getTtChannelId() {
        return ttChannelId;
    }

    //获取百度投放参数，百度app_id
    public String getBdAppId() {
        return bdAppId;
    }

    //获取百度投放参数，百度app_key
    public String getBdAppKey() {
        return bdAppKey;
    }

    //获取uc投放参数，uc应用id
    public String getUcAppId() {
        return ucAppId;
    }

    //获取uc投放参数，uc应用名称
    public String getUcAppName() {
        return ucAppName;
    }

    //获取uc投放参数，uc渠道id
    public String getUcChannelId() {
        return ucChannelId;
    }

    /**
     * These instance getters read the shared static fields, so they return the latest value
     * assigned to them.
     */
    public String getOtherAdParameterOne() {
        return otherAdParameterOne;
    }

    public String getOtherAdParameterTwo() {
        return otherAdParameterTwo;
    }

    public String getOtherAdParameterThree() {
        return otherAdParameterThree;
    }

    public String getOtherAdParameterFour() {
        return otherAdParameterFour;
    }

    public String getOtherAdParameterFive() {
        return otherAdParameterFive;
    }


    //获取mac地址
    public String getMacAddress() {
        String macSerial = "";
        try {
            // NetworkInterface.getByName returns null when wlan0 does not exist. The resulting
            // NullPointerException, like a null hardware address, sends control to the WifiManager
            // fallback below.
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            byte[] hardwareAddress = networkInterface.getHardwareAddress();
            //处理成标准mac地址格式：00:A3:C2:3E:88:FF
            StringBuilder builder = new StringBuilder();
            for (byte b : hardwareAddress) {
                // Each byte becomes two uppercase hex digits followed by a colon. For example,
                // bytes {0x0A, (byte) 0xFF} build "0A:FF:".
                builder.append(String.format("%02X:",b));
            }
            // Removes the trailing colon, so "0A:FF:" becomes "0A:FF". An empty address array
            // leaves an empty string.
            if (builder.length()>0){
                builder.deleteCharAt(builder.length() - 1);
            }
            macSerial = builder.toString();
        }catch (Exception e){
            WifiManager wifiManager = (WifiManager) ResUtils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The fixed string is kept only if getting the connection info or its address throws a
            // NullPointerException. Otherwise the result of getMacAddress is returned as it is.
            macSerial = "02:00:00:00:00:00";
            try {
                WifiInfo info = wifiManager.getConnectionInfo();
                macSerial = info.getMacAddress();
            }catch (NullPointerException ex){
            }
        }
        return macSerial;
    }
}
