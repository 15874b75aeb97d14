/*
 * Posts each account call to its own path under one base URL through HttpUtil.postForData. Calls
 * that need a typed result wrap the caller's callback, turning the data object into a
 * LoginResponse or into the int read from show. The other calls pass the raw data JSONObject
 * straight on. In every case a failure message is forwarded unchanged.
 */
package com.zk.chameleon.httpserver;

import android.content.Context;

import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.server.login.LoginResponse;

import org.json.JSONObject;

import java.util.Map;

/**
 * The union account server. Each answer comes on OkHttp's thread; a failure carries the
 * server's message or the network error.
 */
public class AccountHttpHelper {
    /**
     * Each method appends its endpoint name to this prefix, so login posts to the path
     * /api/v1/user/login, the path the tests read back from the server.
     */
    private static final String USER_URL = "https://api.example/api/v1/user/";
    private static AccountHttpHelper sInstance;

    public static synchronized AccountHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AccountHttpHelper();
        }
        return sInstance;
    }

    /**
     * Raw callback: onSuccess receives the data JSONObject, or an empty object when the reply has
     * no data.
     */
    public void activate(Map<String, Object> params, UnionCallBack callBack) {
        HttpUtil.getInstance().postForData(USER_URL + "activate", params, callBack);
    }

    public void login(Context context, Map<String, Object> params, final UnionCallBack<LoginResponse> callBack) {
        HttpUtil.getInstance().postForData(USER_URL + "login", params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Runs on the OkHttp thread; LoginResponse reads only code, which is empty when
                // the server leaves it out.
                callBack.onSuccess(new LoginResponse(data));
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    /** Answers 1 when the user is to be asked for a contact number. */
    public void getContactInfoConfig(Context context, Map<String, Object> params, final UnionCallBack<Integer> callBack) {
        HttpUtil.getInstance().postForData(USER_URL + "contact_config", params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // optInt gives 0 when show is absent, so a reply without the field arrives as 0.
                callBack.onSuccess(data.optInt("show"));
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * Like activate, this hands the raw data JSONObject to the caller's callback; so does
     * registerUserContactInfo.
     */
    public void getVerifyCode(Context context, Map<String, Object> params, UnionCallBack callBack) {
        HttpUtil.getInstance().postForData(USER_URL + "verify_code", params, callBack);
    }

    public void registerUserContactInfo(Context context, Map<String, Object> params, UnionCallBack callBack) {
        HttpUtil.getInstance().postForData(USER_URL + "contact", params, callBack);
    }
}
