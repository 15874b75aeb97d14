/*
 * Collects order fields under the publisher's key names; only fields whose setter was called
 * appear, and setting one again replaces its value.
 */
package com.zk.chameleon.channel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The order that Buy sends to the publisher server.
 */
public class ZKAgentPayInfo {
	/**
	 * Values are kept boxed, so coin and total_fee stay numbers in toString's JSON.
	 */
	private final Map<String, Object> fields = new HashMap<>();

	public void setOut_trade_no(String out_trade_no) {
		fields.put("out_trade_no", out_trade_no);
	}

	public void setRole_name(String role_name) {
		fields.put("role_name", role_name);
	}

	public void setRole_id(String role_id) {
		fields.put("role_id", role_id);
	}

	public void setCoin(int coin) {
		fields.put("coin", coin);
	}

	public void setServer_name(String server_name) {
		fields.put("server_name", server_name);
	}

	public void setProduct_id(String product_id) {
		fields.put("product_id", product_id);
	}

	public void setTotal_fee(int total_fee) {
		fields.put("total_fee", total_fee);
	}

	public void setServer_id(String server_id) {
		fields.put("server_id", server_id);
	}

	public void setExtend(String extend) {
		fields.put("extend", extend);
	}

	Map<String, Object> toMap() {
		// A copy: changes to the returned map do not reach this order.
		return new HashMap<>(fields);
	}

	@Override
	public String toString() {
		return new JSONObject(fields).toString();
	}
}
