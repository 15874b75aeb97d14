/*
 * The core library's name for the channel RoleInfo, built from a role's JSON.
 */
package com.zhangkun.core.common.bean;

import org.json.JSONObject;

public class RoleInfo extends com.zk.chameleon.channel.common.bean.RoleInfo {
    public RoleInfo(JSONObject role) {
        super(role);
    }
}
