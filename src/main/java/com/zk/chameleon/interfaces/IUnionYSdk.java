/*
 * Each call takes the Context it acts on and reports back through a callback. login answers a
 * LoginResponse, exit reports through ExitCallBack, and logout's varargs let a caller pass no
 * callback at all. setLogoutCallBack registers a separate logout listener, and onLoginRsp passes
 * the SDK a UnionUserInfo.
 */
package com.zk.chameleon.interfaces;

import android.content.Context;

import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.channel.common.bean.UnionUserInfo;
import com.zk.chameleon.server.login.LoginResponse;

/**
 * A channel SDK as ChannelAPI drives it.
 */
public interface IUnionYSdk {
    void init(Context context, UnionCallBack unionCallBack);

    void login(Context context, UnionCallBack<LoginResponse> unionCallBack);

    void logout(Context context, UnionCallBack... unionCallBack);

    void pay(Context context, PayInfo payInfo, UnionCallBack unionCallBack);

    void exit(Context context, ExitCallBack exitCallBack);

    void setLogoutCallBack(UnionCallBack unionCallBack);

    void onLoginRsp(Context context, UnionUserInfo actionDataInfo);
}
