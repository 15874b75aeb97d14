/*
 * Adapts the Vivo union SDK to the IUnionYSdk channel interface as a lazily created singleton. The
 * caller must register a logout callback with setLogoutCallBack before init, and init then reports
 * an activation event to the account server. login registers Vivo account callbacks and starts
 * Vivo login. On a Vivo login it reads channel info, exchanges the openId and token for a server
 * login, and stores the openId. pay needs the user info passed in through onLoginRsp. It asks the
 * server whether the purchase may proceed, and then either creates a server order and opens Vivo
 * payment, or hands off to a web payment page. exit keeps a second Vivo exit dialog from opening
 * while one is up.
 */
package com.zk.xg.vivo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zk.chameleon.channel.common.bean.DeviceInfo;
import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.common.bean.UnionUserInfo;
import com.zk.chameleon.channel.utils.InvokeUi;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.TimeUtil;
import com.zk.chameleon.channel.utils.UiUtil;
import com.zk.chameleon.httpserver.AccountHttpHelper;
import com.zk.chameleon.httpserver.PayHttpHelper;
import com.zk.chameleon.interfaces.ExitCallBack;
import com.zk.chameleon.interfaces.IActivityLifecycle;
import com.zk.chameleon.interfaces.IUnionYSdk;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.server.login.LoginResponse;
import com.zk.chameleon.server.pay.PayManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class UnionVivoSDK implements IUnionYSdk, IActivityLifecycle {
    /**
     * Created on the first getInstance() call and reused after that.
     */
    private static UnionVivoSDK sInstance;
    /**
     * Set only by setLogoutCallBack. init stops while it is null, and both logout() and the Vivo
     * logout event call it without a null check.
     */
    private UnionCallBack mLogoutUnionCallBack;

    private UnionVivoSDK() {
    }

    public static UnionVivoSDK getInstance() {
        if (sInstance == null) {
            sInstance = new UnionVivoSDK();
        }
        return sInstance;
    }

    @Override
    public void init(final Context context, final UnionCallBack unionCallBack) {
        // Both singletons are filled before anything else, because the activation payload below
        // reads app id, channel, version and device data from them.
        SdkInfo.getInstance().init(context);
        DeviceInfo.getInstance().init(context);
        // Null arguments throw instead of going through a callback, since there would be no
        // callback to report to.
        if ((unionCallBack == null) || (context == null)) {
            throw new RuntimeException("UnionVivoSDK init fail,UnionCallBack or context can not be null");
        }
        // This enforces call order: without a prior setLogoutCallBack, init reports failure and
        // skips privacy agreement and activation.
        if (mLogoutUnionCallBack == null) {
            String msg = "UnionSDK init fail,请把 setLogoutCallBack 放在 init 接口前调用";
            LogUtil.e(msg);
            unionCallBack.onFailure(msg);
            return;
        }
        // Vivo is told that privacy terms are agreed before the activation request is sent.
        VivoUnionSDK.onPrivacyAgreed(context);
        /*创建应用信息数据*/
        LogUtil.d("===*===");
        // The activation payload has a Unix time string, os fixed at "1", and the version code as
        // text. For example, version code 12 becomes "12".
        Map dataMap = new HashMap<String, Object>();
        dataMap.put("app_id", SdkInfo.getInstance().getAppId());
        dataMap.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        dataMap.put("action_type", "active");
        dataMap.put("app_store_type", "vivo");
        dataMap.put("time", TimeUtil.unixTimeString());
        dataMap.put("extra", DeviceInfo.getInstance().getExtraData());
        dataMap.put("app_version", "" + DeviceInfo.getInstance().getVersionCode());
        dataMap.put("os", "1");
        dataMap.put("clientid", DeviceInfo.getInstance().getIMEI());
        // On success the server result goes straight to the caller. On failure the caller's
        // callback is never called, and a blocking dialog is shown instead.
        AccountHttpHelper.getInstance().activate(dataMap, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                unionCallBack.onSuccess(o);
            }

            @Override
            public void onFailure(String error) {
                showInitFailedDialog(context);
            }
        });
    }

    /**
     * The context must be an Activity because of the cast. The dialog cannot be cancelled, so its
     * only button, which finishes the activity, is the way out.
     */
    private void showInitFailedDialog(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setCancelable(false);
                dialog.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        ((Activity) context).finish();
                    }
                }).setMessage("初始化失败").create().show();
            }
        });

    }

    /**
     * Set once the channel info is read during login, and passed as the ExtUid of each Vivo
     * payment.
     */
    private String mOpenId;

    @Override
    public void login(final Context context, final UnionCallBack<LoginResponse> unionCallBack) {
        if ((unionCallBack == null) || (context == null)) {
            throw new RuntimeException("UnionVivoSDK login fail,UnionCallBack or context can not be null");
        }
        VivoUnionSDK.registerAccountCallback((Activity) context, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String userName, String openId, final String authToken) {
                Log.d("ZKVV", "openid:" + openId);
                // Server login is deferred until Vivo channel info is read, because that value
                // goes into the request.
                loginWithChannelInfo(openId, authToken);
            }

            @Override
            public void onVivoAccountLogout(int reasonCode) {
                Log.d("ZKVV", "logout");
                LogUtil.e("-----" + reasonCode);
                // Vivo logout is reported through the registered logout callback, and the reason
                // code is only logged.
                mLogoutUnionCallBack.onSuccess(null);
            }

            @Override
            public void onVivoAccountLoginCancel() {
                Log.d("ZKVV", "cancel");
                // A cancelled login calls neither success nor failure on the caller's callback.
                LogUtil.i("-----登录取消");
            }

            private void loginWithChannelInfo(final String openId, final String authToken) {
                VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
                    @Override
                    public void onReadResult(String channelInfo) {
                        /*
                         * CP账号登录
                         */
                        Map<String, Object> params = ServiceInfo.getServerPublicParams();
                        params.put("scope", "base");
                        params.put("os", "android");
                        params.put("oauth_type", "vivo");
                        params.put("open_id", openId);
                        params.put("token", authToken);
                        Log.d("ZKVV", "channel info read");

                        // Signing happens here, and extra is added to the signed map only
                        // afterwards.
                        params = ServiceInfo.putSign(params);

                        //创建设备信息数据
                        HashMap<String, Object> dataDevMap = DeviceInfo.getInstance().getExtraData();
                        Log.d("ZKVV", "Vivo ADinfp:" + channelInfo);
                        HashMap<String, Object> vivo = new HashMap<>();
                        vivo.put("vivo_adid", channelInfo);
                        // Example shape: the device extra map gains oauth_info set to a map
                        // holding vivo_adid with the channel info text.
                        dataDevMap.put("oauth_info", vivo);
                        params.put("extra", dataDevMap);
                        Log.d("ZKVV", "login success");

                        /*保存玩家openId*/
                        mOpenId = openId;

                        Log.d("===ZKVV", "login params:" + params.keySet());
                        AccountHttpHelper.getInstance().login(context, params, new UnionCallBack<LoginResponse>() {
                            @Override
                            public void onSuccess(LoginResponse loginResponse) {
                                unionCallBack.onSuccess(loginResponse);
                            }

                            @Override
                            public void onFailure(String error) {
                                Log.d("===ZKVV", "===" + error);
                                // The server's error text is only logged, and the caller always
                                // receives the fixed code "4".
                                unionCallBack.onFailure("4");
                            }
                        });

                    }
                });
            }
        });
        Log.d("ZKVV", "login");
        // Vivo login results arrive through the account callback registered above.
        VivoUnionSDK.login((Activity) context);

    }

    @Override
    public void logout(final Context context, final UnionCallBack... unionCallBack) {
        mLogoutUnionCallBack.onSuccess(null);
    }

    /**
     * Set by onLoginRsp. pay and orderPay read its access token, so onLoginRsp must come before
     * any payment.
     */
    private UnionUserInfo mUserInfo;

    @Override
    public void pay(final Context context, final PayInfo payInfo, final UnionCallBack unionCallBack) {
        /*检测玩家是否有足够的游戏币购买道具*/
        Map params = new HashMap<String, Object>();
        // The purchase check is signed and carries the user's access token and the requested total
        // charge.
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("app_version", "" + DeviceInfo.getInstance().getVersionCode());
        params.put("app_store_type", "vivo");
        params.put("time", TimeUtil.unixTimeString());
        params.put("access_token", mUserInfo.getAccess_token());
        params.put("total_charge", payInfo.getTotal_charge());
        params = ServiceInfo.putSign(params);
        PayHttpHelper.getInstance().isPurchase(params, new UnionCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean isPurchase) {
                // A true answer leads to the Vivo order path. A false one starts PayManager with
                // the user and order, then opens the web payment page.
                if (isPurchase) {
                    orderPay(context, payInfo, unionCallBack);
                } else {
                    PayManager.getInstance().init(mUserInfo, payInfo);
                    InvokeUi.invokePay(context, mUserInfo, payInfo, "https://upload.example/page/restart/");
                }
            }

            @Override
            public void onFailure(String error) {
                // The error is shown as a toast on the UI thread and also passed to the caller.
                UiUtil.showShortToastOnUiThread(context, error);
                unionCallBack.onFailure(error);

            }
        });


    }

    /**
     * Stays false while a Vivo exit dialog is open and is reset on cancel or confirm. An exit call
     * made during that time is ignored, and neither ExitCallBack method is called.
     */
    boolean isExit = true;

    @Override
    public void exit(final Context context, final ExitCallBack exitCallBack) {
        if (isExit) {
            isExit = false;
            VivoUnionSDK.exit((Activity) context, new VivoExitCallback() {
                @Override
                public void onExitCancel() {
                    isExit = true;
                    // 取消退出游戏，请勿执行游戏退出操作
                    exitCallBack.onContinueGame();
                }

                @Override
                public void onExitConfirm() {
                    isExit = true;
                    // 执行游戏退出操作
                    exitCallBack.onExitGame();
                }
            });
        }
    }

    @Override
    public void setLogoutCallBack(final UnionCallBack unionCallBack) {
        if (unionCallBack == null) {
            // A null callback throws at once, so mLogoutUnionCallBack never becomes null again
            // once set.
            throw new RuntimeException("UnionVivoSDK logout fail,UnionCallBack can not be null");
        }
        mLogoutUnionCallBack = unionCallBack;
    }


    @Override
    public void onLoginRsp(final Context context, final UnionUserInfo userInfo) {
        // Holds the server user for later pay calls, and the context is not used.
        mUserInfo = userInfo;
    }

    @Override
    public void onCreate(final Activity activity, final Bundle savedInstanceState) {
    }

    @Override
    public void onPause(final Activity activity) {
    }

    @Override
    public void onResume(final Activity activity) {
    }

    @Override
    public void onStop(final Activity activity) {
    }

    @Override
    public void onDestroy(final Activity activity) {
    }

    @Override
    public void onRestart(final Activity activity) {
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

    }

    @Override
    public void onNewIntent(final Activity activity, final Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {

    }

    /**
     * Notify URL put into every VivoPayInfo built in orderPay.
     */
    public static final String PAY_VIVO_CALLBACK_URL = "https://pay.example/provider/vivo/payment";

    /**
     * Joins entries as key=value separated by "&" and then removes the trailing "&". For example,
     * one entry vivo_appid=123 gives "vivo_appid=123". It needs at least one entry, since an empty
     * map makes deleteCharAt(-1) throw.
     */
    private String bindmap(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(param.getKey()).append("=").append(param.getValue()).append("&");
        }
        query.deleteCharAt(query.length() - 1);
        return query.toString();
    }

    /**
     * Creates a server order from public params, the access token and a nested order map, and then
     * starts Vivo payment with the order number and signature the server returns.
     */
    private void orderPay(final Context context, final PayInfo payInfo, final UnionCallBack unionCallBack) {
        Map<String, Object> allParam = ServiceInfo.getServerPublicParams();
        allParam.put("access_token", mUserInfo.getAccess_token());

        Map extendParams = new HashMap<String, String>();
        // The Vivo app id travels in the order's extend field as a query-style string built by
        // bindmap.
        extendParams.put("vivo_appid", SdkInfo.getInstance().getChannelAppId());

        /*签名*/
        allParam = ServiceInfo.putSign(allParam);
        //orderInfo
        Map<String, String> order = new TreeMap<>();
        // The order map is a TreeMap, so its entries come out in alphabetical key order whatever
        // the insertion order.
        order.put("out_trade_no", payInfo.getOutTradeNo());
        order.put("callback_url", payInfo.getAsync_callback_url());
        order.put("product_amount", String.valueOf(payInfo.getProduct_amount()));
        order.put("product_desc", payInfo.getProduct_desc());
        order.put("product_id", payInfo.getProduct_id());
        order.put("product_name", payInfo.getProduct_name());
        order.put("rate", String.valueOf(payInfo.getRate()));
        order.put("role_id", payInfo.getRole_id());
        order.put("role_name", payInfo.getRole_name());
        order.put("total_charge", String.valueOf(payInfo.getTotal_charge()));
        order.put("currency_code", payInfo.getCurrency_code());
        order.put("server_id", payInfo.getServer_id());
        order.put("pay_type", "93");
        order.put("extend", bindmap(extendParams));

        // The order map is added after signing, as a nested value.
        allParam.put("order", order);
        PayHttpHelper.getInstance().pay(allParam, new UnionCallBack() {
            @Override
            public void onSuccess(Object bean) {
                JSONObject contentJson = (JSONObject) bean;
                // optString returns an empty string when the server response lacks the key.
                String zkOrderNo = contentJson.optString("zk_orderno");
                String signature = contentJson.optString("signature");
                /*
                 * 构造支付信息对象
                 *
                 * notifyUrl     游戏服务器的回调地址，用于下发游戏道具；
                 * cpOrderNo     开发者传递的订单号；
                 * orderAmount   订单的钱数；
                 * extUid        玩家在开发者平台的唯一标识
                 * vivoSignature 通过服务器端签名规则生成的签名信息；
                 * productName   传递商品的名称；
                 * productDes    传递商品的描述；
                 */
                VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder().setAppId(SdkInfo.getInstance().getChannelAppId())
                        .setNotifyUrl(PAY_VIVO_CALLBACK_URL) // 游戏服务器回调地址
                        .setCpOrderNo(zkOrderNo)                          // 游戏订单号
                        .setOrderAmount("" + payInfo.getTotal_charge())                             // 订单金额
                        .setExtUid(mOpenId)      // 玩家openid
                        .setVivoSignature(signature)     // 游戏服务器生成的订单签名信息
                        .setProductName(payInfo.getProduct_name())        // 商品名称
                        .setProductDes(payInfo.getProduct_desc())                // 商品描述
                        .build();
                // Vivo shows its payment screen and reports the outcome asynchronously through the
                // callback below.
                VivoUnionSDK.payV2((Activity) context, vivoPayInfo, new VivoPayCallback() {
                    // resultCode: 支付结果回调码
                    @Override
                    public void onVivoPayResult(int resultCode, OrderResultInfo orderData) {
                        // Only code 0 counts as paid: the transaction number is reported complete,
                        // a toast is shown, and success is returned. Every other code ends in
                        // onFailure with the code as text, for example -1 becomes "-1". Codes -1
                        // and -100 also get their own toast.
                        if (resultCode == 0) {
                            List<String> orderList = new ArrayList<>();
                            orderList.add(orderData.getTransNo());
                            VivoUnionSDK.reportOrderComplete(orderList, false);
                            UiUtil.showShortToast(context, "支付成功");
                            unionCallBack.onSuccess(orderData);
                            return;
                        } else if (resultCode == -1) {
                            UiUtil.showShortToast(context, "支付取消");
                        } else if (resultCode == -100) {
                            UiUtil.showShortToast(context, "未知错误,请重启应用或联系客服");
                        }
                        unionCallBack.onFailure(String.valueOf(resultCode));
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // A failed server order shows the error on the UI thread and passes it to the
                // caller without opening Vivo payment.
                UiUtil.showShortToastOnUiThread(context, error);
                unionCallBack.onFailure(error);
            }
        });
    }

}
