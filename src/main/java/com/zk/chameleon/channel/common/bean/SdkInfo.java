/*
 * Reads SDK settings from the app manifest's meta-data through one shared instance and caches each
 * value after its first non-null read. getInstance creates the object, and init then stores the
 * context. Every meta-data lookup and getPackageName go through that context, so the expected
 * order is getInstance(), then init(context), then the getters. getUnionChannel is the one getter
 * that first checks ServiceInfo.DYNAMIC_ID and returns it instead of the manifest value when it is
 * not -1.
 */
package com.zk.chameleon.channel.common.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zhangkun.core.utils.LogUtil;

public class SdkInfo {
   /**
    * Only getInstance assigns this; init reads it but never creates it.
    */
   private static SdkInfo sInstance;
   private String mUnionAppId;
   private String mUnionAppKey;//联运平台AppKey
   private String mUnionChannelAppId;
   private String mUnionChannelAppSecret;
   private String mUnionChannel;
   private String mUnionServerSecret;
   private String mAnalysisId;
   private String mPackageName;
   /**
    * Boxed Boolean, so null means "not read yet" and stays distinct from a cached false.
    */
   private Boolean mDebugEnable;
   private Context mContext;
   private String mAgentAppId;
   private String mAgentAppKey;

    /**
     * If getInstance has never run, this returns null and stores nothing. Otherwise it keeps the
     * application-wide context rather than the caller's context, so the long-lived instance does
     * not hold the caller's Activity.
     */
    public SdkInfo init(Context context){
        if (sInstance == null){
            return null;
        }
        mContext = context.getApplicationContext();

        return sInstance;
    }


    public static SdkInfo getInstance(){
        if (sInstance == null){
            sInstance = new SdkInfo();
        }
        return sInstance;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }


    /**
     * The caching used by the string getters keeps any non-null result for the life of the object.
     * A null from getMetaData, which happens when there is no meta-data bundle, is not cached, so
     * the lookup is retried on the next call.
     */
    public String getAppId() {
        if (mUnionAppId == null) {
            mUnionAppId = getMetaData(UNION_APP_ID);
        }
        return mUnionAppId;
    }

    public String getChannelAppId(){
        if (mUnionChannelAppId == null){
            mUnionChannelAppId = getMetaData(UNION_ZK_CHANNEL_APP_ID);
        }
        return mUnionChannelAppId;
    }

    public String getAgentAppId(){
        if (mAgentAppId == null){
            mAgentAppId = getMetaData("ZK_AGNET_APPID");
        }
        return mAgentAppId;
    }

    public String getChannelAppSecret(){
        if (mUnionChannelAppSecret == null){
            mUnionChannelAppSecret = getMetaData(UNION_ZK_CHANNEL_APP_SECRET);
        }
        return mUnionChannelAppSecret;
    }

    public String getUnionChannel() {
        // A dynamic id of 42 returns "42" without reading or caching the manifest. The manifest
        // value is cached separately and used only while the id is -1.
        if(ServiceInfo.DYNAMIC_ID != -1){
            return String.valueOf(ServiceInfo.DYNAMIC_ID);
        }
        if (mUnionChannel == null) {
            mUnionChannel = getMetaData(UNION_CHANNEL);
        }
        return mUnionChannel;
    }

    public String getUnionServerSecret(){
        if (mUnionServerSecret == null){
            mUnionServerSecret = getMetaData(UNION_SERVER_SECRET);
        }
        return mUnionServerSecret;
    }

    public String getUnionAnalysisId() {
        if (mAnalysisId == null) {
            mAnalysisId = getMetaData(UNION_ANALYSIS_ID);
        }
        return mAnalysisId;
    }

    /**
     * Comes from the context, not from meta-data, so init must already have stored a context.
     */
    public String getPackageName() {
        if(mPackageName==null){
            mPackageName=mContext.getPackageName();
        }
        return mPackageName;
    }

    public boolean isDebugEnable() {
        if(mDebugEnable==null){
            // getBooleanMetaData gives false for a missing key, a missing bundle or a failed
            // package lookup. That false is cached, so the manifest is never read again.
            mDebugEnable=getBooleanMetaData(UNION_DEBUG);
        }
        return mDebugEnable;
    }


    public String getUnionAppKey(){
        if(mUnionAppKey==null){
            mUnionAppKey=getMetaData(UNION_APP_KEY);
        }
        return mUnionAppKey;
    }

    public String getAgentAppKey(){
        if(mAgentAppKey == null){
            mAgentAppKey = getMetaData("ZK_AGENT_KEY");
        }
        return mAgentAppKey;
    }


    /**
     * Gives "" when the bundle is missing or the lookup fails. Bundle.getString gives null for a
     * missing key or a non-string value.
     */
    private String getStringMetaData(String key) {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return appInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Bundle.getInt gives 0 for a missing key. -1 comes back only when the bundle is missing or
     * the package lookup fails.
     */
    private Integer getIntegerMetaData(String key) {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return appInfo.metaData.getInt(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return -1;
    }


    private Boolean getBooleanMetaData(String key) {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return appInfo.metaData.getBoolean(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * String.valueOf turns any stored type into text: an integer 1001 becomes "1001" and true
     * becomes "true". A missing key yields the text "null", not a null reference, and that text is
     * then cached by the getters. A real null comes back only without a bundle or on a failed
     * lookup.
     */
    public String getMetaData(String key) {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return String.valueOf(appInfo.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }



    /**
     * Static and independent of init. Any exception, including a failed cast when the label is not
     * a plain String, is logged and gives "".
     */
    public static String getAppName(Context context){
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            return (String) packageManager.getApplicationLabel(applicationInfo);
        }catch (Exception e){
            LogUtil.w("sdkinfo getAppName Exception"+e.toString());
            return "";
        }

    }


    /**
     * getSdkVersion returns SDK_VERSION. The remaining constants are the manifest meta-data keys
     * read by the getters.
     */
    private static final String SDK_VERSION = "1.1.0";
    private static final String UNION_APP_ID="ZK_APPID";
    private static final String UNION_ANALYSIS_ID="ZK_ANALYSIS_ID";
    private final static String UNION_APP_KEY="ZK_APPKEY";
    private final static String UNION_CHANNEL="ZK_Channel";
    private final static String UNION_ZK_CHANNEL_APP_ID="ZK_CHANNEL_APPID";
    private final static String UNION_ZK_CHANNEL_APP_SECRET="ZK_CHANNEL_APPSECRET";
    private final static String UNION_SERVER_SECRET="ZK_SERVER_SECRET";
    private final static String UNION_DEBUG="ZK_DEBUG";

}
