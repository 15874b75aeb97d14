/*
 * Copies a role's id, name, level and server id out of a JSONObject once, when the object is
 * built, into final fields. Each value is read with optString, so a missing key gives an empty
 * string instead of an exception.
 */
package com.zk.chameleon.channel.common.bean;

import org.json.JSONObject;

/**
 * The game's role, as the game reports it in uploadInformation.
 */
public class RoleInfo {
    private final String role_id;
    private final String role_name;
    private final String role_level;
    private final String server_id;

    public RoleInfo(JSONObject role) {
        role_id = role.optString("role_id");
        role_name = role.optString("role_name");
        role_level = role.optString("role_level");
        server_id = role.optString("server_id");
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getRole_level() {
        return role_level;
    }

    public String getServer_id() {
        return server_id;
    }
}
