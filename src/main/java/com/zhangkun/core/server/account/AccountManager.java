/*
 * Posts a signed notice-config request for the user's token and, where given, the role; the
 * server's data or failure goes straight to the callback.
 */
package com.zhangkun.core.server.account;

import com.zhangkun.core.interfaces.UnionCallBack;
import com.zk.chameleon.channel.common.bean.RoleInfo;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.utils.HttpUtil;

import org.json.JSONObject;

import java.util.Map;

public class AccountManager {
    private static final String NOTICE_URL = "https://api.example/api/v1/notice/config";

    /**
     * Asks the server which notice to show this user and role; answers its data.
     */
    public void configReportContent(String accessToken, RoleInfo roleInfo, UnionCallBack<JSONObject> callBack) {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", accessToken);
        // Without a role, only the public parameters and the token are sent.
        if (roleInfo != null) {
            params.put("role_id", roleInfo.getRole_id());
            params.put("role_level", roleInfo.getRole_level());
            params.put("server_id", roleInfo.getServer_id());
        }
        // putSign runs last, on the map that already holds every field.
        HttpUtil.getInstance().postForData(NOTICE_URL, ServiceInfo.putSign(params), callBack);
    }
}
