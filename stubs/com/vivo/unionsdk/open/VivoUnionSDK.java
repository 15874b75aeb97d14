// Stand-in for the vivo account and payment SDK (com.vivo.unionsdk.open, not served by a
// registry). Sign-in and billing are not rebuilt: login signs in one local account through the
// registered callback, exit asks the player, and payV2 answers unpaid (the cancel code) unless a
// test's own call to setPayResult sets it to pay.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VivoUnionSDK {
    public static final int PAY_CANCEL = -1;
    private static String sAppId;
    private static boolean sPrivacyAgreed;
    private static VivoAccountCallback sAccountCallback;
    private static String sUserName;
    private static String sOpenId;
    private static int sPayResult = PAY_CANCEL;
    private static final List<String> sCompletedOrders = new ArrayList<>();

    public static void initSdk(Context context, String appId, boolean debug, VivoConfigInfo configInfo) {
        sAppId = appId;
        sPrivacyAgreed = configInfo.isPassPrivacy();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sOpenId = UUID.nameUUIDFromBytes((appId + "/" + androidId).getBytes()).toString().replace("-", "");
        sUserName = "vivo_" + sOpenId.substring(0, 8);
    }

    public static void onPrivacyAgreed(Context context) {
        sPrivacyAgreed = true;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        sAccountCallback = callback;
    }

    /** Signs the local account in, with a new token each time, on the main thread. */
    public static void login(Activity activity) {
        final String token = UUID.randomUUID().toString();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!sPrivacyAgreed) {
                    sAccountCallback.onVivoAccountLoginCancel();
                } else {
                    sAccountCallback.onVivoAccountLogin(sUserName, sOpenId, token);
                }
            }
        });
    }

    public static void getChannelInfo(ChannelInfoCallback callback) {
        callback.onReadResult("vivo_" + sAppId);
    }

    /** Asks the player: exit confirms, continue cancels. */
    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？").setCancelable(false)
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                }).show();
    }

    /** Answers on the main thread: unpaid unless a test set the result to pay (0). */
    public static void payV2(Activity activity, final VivoPayInfo payInfo, final VivoPayCallback callback) {
        final int result = sPayResult;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onVivoPayResult(result, new OrderResultInfo(result == 0 ? "vivo" + payInfo.cpOrderNo : null));
            }
        });
    }

    public static void reportOrderComplete(List<String> transNos, boolean isSubscription) {
        sCompletedOrders.addAll(transNos);
    }

    /** For tests: sign in another account. */
    public static void setAccount(String userName, String openId) {
        sUserName = userName;
        sOpenId = openId;
    }

    /** For tests: the signed-in account logs out, as when it signs out in the vivo app. */
    public static void logoutAccount(int reasonCode) {
        sAccountCallback.onVivoAccountLogout(reasonCode);
    }

    /** For tests: the result code that payV2 answers. */
    public static void setPayResult(int resultCode) {
        sPayResult = resultCode;
    }

    public static List<String> getCompletedOrders() {
        return sCompletedOrders;
    }
}
