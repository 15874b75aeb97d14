package com.zk.chameleon.httpserver;

import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.interfaces.UnionCallBack;

import org.json.JSONObject;

import java.util.Map;

/**
 * The union payment server; answers come on OkHttp's thread.
 */
public class PayHttpHelper {
    private static final String PAY_URL = "https://api.example/api/v1/pay/";
    private static PayHttpHelper sInstance;

    public static synchronized PayHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PayHttpHelper();
        }
        return sInstance;
    }

    /** Whether the order is paid through the channel (true) or on the H5 pay page (false). */
    public void isPurchase(Map<String, Object> params, final UnionCallBack<Boolean> callBack) {
        HttpUtil.getInstance().postForData(PAY_URL + "is_purchase", params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // A missing is_purchase reads as false, which sends the order to the H5 pay page.
                callBack.onSuccess(data.optBoolean("is_purchase"));
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    /** Answers the data JSONObject with zk_orderno and signature. */
    public void pay(Map<String, Object> params, UnionCallBack callBack) {
        // The raw data JSONObject goes to the callback untyped.
        HttpUtil.getInstance().postForData(PAY_URL + "order", params, callBack);
    }
}
