/*
 * Each channel call takes the SDK's callback and turns it into one IDispatcherCb status and JSON.
 * Lifecycle calls are passed on only when the SDK also implements IActivityLifecycle. init
 * registers the logout callback, and login supplies the listener that callback calls. init, login
 * and onCreate store the activity that onLoginRsp later uses. Every failure JSON is built by
 * message, whatever the SDK sent.
 */
package com.zk.chameleon.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.channel.common.bean.UnionUserInfo;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.interfaces.ExitCallBack;
import com.zk.chameleon.interfaces.IActivityLifecycle;
import com.zk.chameleon.interfaces.IUnionYSdk;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.server.login.LoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins the game API to one channel SDK: every call is handed on to it, and its answers come
 * back as the statuses that ZKChannelInterface reads.
 */
public class ChannelAPI {
	/** Sent with the publisher login when the channel sets it. */
	public Object loginExtra;
	private final IUnionYSdk sdk;
	/** The SDK's lifecycle calls, where it takes them. */
	private final IActivityLifecycle lifecycle;
	/**
	 * The last activity given to init, login or onCreate; onLoginRsp passes it to the SDK, and it
	 * is null if none of them ran.
	 */
	private Activity activity;
	/**
	 * Set by login and read by the logout callback from init, so logouts before the first login
	 * reach no listener.
	 */
	private ZKChannelAccountActionListener accountListener;

	public ChannelAPI(IUnionYSdk sdk) {
		this.sdk = sdk;
		// When the SDK has no lifecycle interface, this stays null and every lifecycle method
		// below does nothing.
		lifecycle = sdk instanceof IActivityLifecycle ? (IActivityLifecycle) sdk : null;
	}

	/** Status 0 on success, 1008 on failure. */
	public void init(Activity activity, final IDispatcherCb cb) {
		this.activity = activity;
		sdk.setLogoutCallBack(new UnionCallBack() {
			@Override
			public void onSuccess(Object data) {
				if (accountListener != null) {
					accountListener.onAccountLogout();
				}
			}

			@Override
			public void onFailure(String msg) {
				LogUtil.e("channel logout failed: " + msg);
			}
		});
		sdk.init(activity, new UnionCallBack() {
			@Override
			public void onSuccess(Object data) {
				// Init data that is not a JSONObject is dropped and null is sent instead.
				cb.onFinished(0, data instanceof JSONObject ? (JSONObject) data : null);
			}

			@Override
			public void onFailure(String msg) {
				cb.onFinished(1008, message(msg));
			}
		});
	}

	/**
	 * Status 0 with the login's code; on failure the SDK's text is the status where it is a
	 * number, else -1. The listener hears the channel's logouts.
	 */
	public void login(Activity activity, final IDispatcherCb cb, ZKChannelAccountActionListener listener) {
		this.activity = activity;
		accountListener = listener;
		sdk.login(activity, new UnionCallBack<LoginResponse>() {
			@Override
			public void onSuccess(LoginResponse response) {
				JSONObject result = new JSONObject();
				try {
					// Only the code of the LoginResponse is passed on, as {"code": ...}.
					result.put("code", response.getCode());
				} catch (JSONException e) {
					// put is declared to throw the checked JSONException, which onSuccess cannot
					// rethrow as it is, so it is wrapped in an unchecked exception.
					throw new IllegalStateException(e);
				}
				cb.onFinished(0, result);
			}

			@Override
			public void onFailure(String msg) {
				// Unlike init, a failed login takes its status from the SDK's text.
				cb.onFinished(status(msg), message(msg));
			}
		});
	}

	public void logout(Activity activity, final IDispatcherCb cb) {
		sdk.logout(activity, new UnionCallBack() {
			@Override
			public void onSuccess(Object data) {
				// A successful logout carries no JSON, so cb gets null.
				cb.onFinished(0, null);
			}

			@Override
			public void onFailure(String msg) {
				cb.onFinished(status(msg), message(msg));
			}
		});
	}

	/** Status 0 when the player confirms the exit, 1 to continue the game. */
	public void exit(Activity activity, final IDispatcherCb cb) {
		sdk.exit(activity, new ExitCallBack() {
			@Override
			public void onContinueGame() {
				cb.onFinished(1, null);
			}

			@Override
			public void onExitGame() {
				// Exit has no failure path, and cb never gets JSON here.
				cb.onFinished(0, null);
			}
		});
	}

	public void onLoginRsp(ZKChannelUserInfo userInfo) {
		UnionUserInfo user = new UnionUserInfo();
		// Copies the publisher's login result into the channel's user type; the vip flag is not
		// carried over.
		user.setAccess_token(userInfo.getAccesstoken());
		user.setUnion_user_id(userInfo.getUserId());
		user.setUnion_user_account(userInfo.getUserAccount());
		sdk.onLoginRsp(activity, user);
	}

	public void buy(Activity activity, String orderNo, int total_fee, String callbackUrl,
			String product_id, String product_name, int product_num, String product_desc,
			String game_role_id, String game_role_name, String game_role_lv, int game_role_balance,
			String game_vip_lv, String game_union_name, String game_svr_name, String game_svr_id,
			String cp_extend, IDispatcherCb cb) {
		// Forwards to the shorter overload; the role level, balance, VIP level and union name are
		// not passed on.
		buy(activity, orderNo, total_fee, callbackUrl, product_id, product_name, product_num, product_desc,
				game_role_id, game_role_name, game_svr_name, game_svr_id, cp_extend, cb);
	}

	/**
	 * Pays the publisher's order through the channel: status 0 when paid, else the channel's
	 * result code.
	 */
	public void buy(Activity activity, String orderNo, int total_fee, String callbackUrl,
			String product_id, String product_name, int product_num, String product_desc,
			String game_role_id, String game_role_name, String game_svr_name, String game_svr_id,
			String cp_extend, final IDispatcherCb cb) {
		PayInfo payInfo = new PayInfo();
		payInfo.setOutTradeNo(orderNo);
		payInfo.setAsync_callback_url(callbackUrl);
		payInfo.setTotal_charge(total_fee);
		payInfo.setProduct_amount(product_num);
		// Whole product amount per 100 of the fee: 60 items for a fee of 600 give 6000 / 600 = 10,
		// and 5 items for 600 give 0. A zero or negative fee gives 0, which also keeps the
		// division from running on zero.
		payInfo.setRate(total_fee > 0 ? product_num * 100 / total_fee : 0);
		payInfo.setProduct_id(product_id);
		payInfo.setProduct_name(product_name);
		payInfo.setProduct_desc(product_desc);
		payInfo.setRole_id(game_role_id);
		payInfo.setRole_name(game_role_name);
		payInfo.setServer_id(game_svr_id);
		sdk.pay(activity, payInfo, new UnionCallBack() {
			@Override
			public void onSuccess(Object data) {
				cb.onFinished(0, null);
			}

			@Override
			public void onFailure(String msg) {
				cb.onFinished(status(msg), message(msg));
			}
		});
	}

	/** The channel SDK takes no reports of its own; the report is logged. */
	public void logReport(Activity activity, InfomationType type, JSONObject data) {
		LogUtil.d("ChannelAPI", "logReport " + type + ": " + data);
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// Also refreshes the stored activity, as init and login do.
		this.activity = activity;
		if (lifecycle != null) {
			lifecycle.onCreate(activity, savedInstanceState);
		}
	}

	/** Not a call of IActivityLifecycle. */
	public void onStart(Activity activity) {
	}

	public void onPause(Activity activity) {
		if (lifecycle != null) {
			lifecycle.onPause(activity);
		}
	}

	public void onResume(Activity activity) {
		if (lifecycle != null) {
			lifecycle.onResume(activity);
		}
	}

	public void onStop(Activity activity) {
		if (lifecycle != null) {
			lifecycle.onStop(activity);
		}
	}

	public void onDestroy(Activity activity) {
		if (lifecycle != null) {
			lifecycle.onDestroy(activity);
		}
	}

	public void onRestart(Activity activity) {
		if (lifecycle != null) {
			lifecycle.onRestart(activity);
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (lifecycle != null) {
			// The SDK's call takes no activity, so the one given here is not passed on.
			lifecycle.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onNewIntent(Activity activity, Intent intent) {
		if (lifecycle != null) {
			lifecycle.onNewIntent(activity, intent);
		}
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		if (lifecycle != null) {
			lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		if (lifecycle != null) {
			lifecycle.onConfigurationChanged(newConfig);
		}
	}

	/** Not a call of IActivityLifecycle. */
	public void onBackPressed(Activity activity) {
	}

	/** Not a call of IActivityLifecycle. */
	public void onSaveInstanceState(Activity activity, Bundle outState) {
	}

	/**
	 * Turns the SDK's failure text into a status: "1008" gives 1008, while "timeout" or null gives
	 * -1, since parseInt throws NumberFormatException on both.
	 */
	private static int status(String msg) {
		try {
			return Integer.parseInt(msg);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The failure JSON that ZKChannelInterface reads: {"msg": msg}. */
	static JSONObject message(String msg) {
		JSONObject result = new JSONObject();
		try {
			// A null msg makes put remove the key, which leaves {}.
			result.put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}
}
