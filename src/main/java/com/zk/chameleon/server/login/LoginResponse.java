package com.zk.chameleon.server.login;

import org.json.JSONObject;

/**
 * The union server's login answer.
 */
public class LoginResponse {
    private final String code;

    public LoginResponse(JSONObject data) {
        // Empty when the answer has no code.
        code = data.optString("code");
    }

    /** The one-time code that the publisher server exchanges for the user. */
    public String getCode() {
        return code;
    }
}
