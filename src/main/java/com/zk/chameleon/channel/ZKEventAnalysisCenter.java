/*
 * Every report builds the common fields with params, adds its own and hands the map to post. post
 * signs the plain values, appends the JSON values and posts to the agent URL plus a path. Reports
 * without a callback (init, role, enter_login_server, enter_game_server) only log their failures.
 * The user from setMuserInfo is static state that every later request reads.
 */
package com.zk.chameleon.channel;

import com.zk.chameleon.channel.common.bean.DeviceInfo;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.interfaces.UnionCallBack;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The publisher server's client. Each answer reaches its IDispatcherCb as status 0 with the
 * server's data, or -1 with {"msg": ...}; the JSON is never null.
 */
public class ZKEventAnalysisCenter {
	private static final String AGENT_URL = "https://api.example/api/v1/agent/";
	/**
	 * Null until setMuserInfo; until then, requests carry no user_id.
	 */
	private static ZKChannelUserInfo muserInfo;

	/** Reports the start of the game on this device. */
	public static void Init(String gameId, String packageId, String channelId) {
		Map<String, Object> params = params(gameId, packageId, channelId);
		// A HashMap, so post adds it after signing, outside the signed fields.
		params.put("extra", DeviceInfo.getInstance().getExtraData());
		post("init", params, null);
	}

	/** The user that later reports are made for. */
	public static void setMuserInfo(ZKChannelUserInfo userInfo) {
		muserInfo = userInfo;
	}

	/** Exchanges the channel login's code for the publisher's user and the game's session. */
	public static void Login(String gameId, String packageId, String channelId, Map<String, Object> respinfo, IDispatcherCb cb) {
		Map<String, Object> params = params(gameId, packageId, channelId);
		// Added last, so any key of respinfo replaces a common field of the same name.
		params.putAll(respinfo);
		post("login", params, cb);
	}

	public static void loginWithoutCode(String gameId, String packageId, String channelId, JSONObject channelData, IDispatcherCb cb) {
		Map<String, Object> params = params(gameId, packageId, channelId);
		// A JSONObject, so like extra it is kept out of the signed fields.
		params.put("channel_data", channelData);
		post("login_without_code", params, cb);
	}

	/** Places the order: status 0 with order_no and callback_url, -1 when there is no order. */
	public static void Buy(String gameId, String packageId, String channelId, ZKAgentPayInfo payInfo, IDispatcherCb cb) {
		Map<String, Object> params = params(gameId, packageId, channelId);
		// The order fields come from a copy, so the ZKAgentPayInfo is not changed.
		params.putAll(payInfo.toMap());
		post("order", params, cb);
	}

	public static void UploadRoleInfo(String gameId, String packageId, String channelId, JSONObject role, String useType, String serverID) {
		Map<String, Object> params = params(gameId, packageId, channelId);
		params.put("use_type", useType);
		params.put("server_id", serverID);
		// role is a JSONObject and is sent unsigned; use_type and server_id are signed.
		params.put("role", role);
		post("role", params, null);
	}

	public static void EnterGameInfo(String gameId, String packageId, String channelId, String isFirstAccess, String hasRole, String serverID) {
		Map<String, Object> params = params(gameId, packageId, channelId);
		params.put("is_first_access", isFirstAccess);
		params.put("has_role", hasRole);
		params.put("server_id", serverID);
		post("enter_login_server", params, null);
	}

	public static void EnterGameServerInfo(String gameId, String packageId, String channelId, String serverID, JSONObject role) {
		Map<String, Object> params = params(gameId, packageId, channelId);
		params.put("server_id", serverID);
		params.put("role", role);
		post("enter_game_server", params, null);
	}

	private static Map<String, Object> params(String gameId, String packageId, String channelId) {
		Map<String, Object> params = new HashMap<>();
		params.put("game_id", gameId);
		params.put("package_id", packageId);
		params.put("channel_id", channelId);
		// Seconds since the epoch: a clock reading of 1,234,567 ms gives 1234.
		params.put("time", System.currentTimeMillis() / 1000);
		if (muserInfo != null) {
			params.put("user_id", muserInfo.getUserId());
		}
		return params;
	}

	/** Signs the plain fields; the JSON objects in params are added after signing. */
	private static void post(final String path, Map<String, Object> params, final IDispatcherCb cb) {
		Map<String, Object> plain = new HashMap<>();
		Map<String, Object> objects = new HashMap<>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// Nested Map or JSONObject values go to objects; strings, numbers and nulls go to
			// plain.
			boolean object = entry.getValue() instanceof Map || entry.getValue() instanceof JSONObject;
			(object ? objects : plain).put(entry.getKey(), entry.getValue());
		}
		// putSign gets only the plain values; the objects are merged into its result afterwards,
		// so they travel beside the signature, not inside it.
		Map<String, Object> signed = ServiceInfo.putSign(plain);
		signed.putAll(objects);
		HttpUtil.getInstance().postForData(AGENT_URL + path, signed, new UnionCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject data) {
				if (cb != null) {
					cb.onFinished(0, data);
				}
			}

			@Override
			public void onFailure(String msg) {
				// Logged even when there is no callback, which is the only trace left by
				// fire-and-forget reports.
				LogUtil.e("publisher " + path + " failed: " + msg);
				if (cb != null) {
					// The server's message becomes {"msg": ...} through ChannelAPI.message, the
					// same shape as ChannelAPI's own failures.
					cb.onFinished(-1, ChannelAPI.message(msg));
				}
			}
		});
	}
}
