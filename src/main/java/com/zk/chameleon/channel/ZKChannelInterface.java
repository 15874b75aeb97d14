/*
 * Acts as a static front for the game: it routes init, login, logout, exit, payment, data reports
 * and Activity lifecycle events to the channel implementation held in _channelAPI, and pairs most
 * channel steps with a call to the publisher's server through ZKEventAnalysisCenter. The expected
 * order is loadChannelImp, then optionally showProtocol, then init, whose success sets isInit,
 * which logout, onLoginRsp and the buy overloads require. A code-based login fills zkUserInfo,
 * which later feeds the user-center float window, the post-login report and the contact-info
 * dialog. All state is static, so one process holds one session, and most channel and server
 * results are posted to the UI thread before the game's callback sees them.
 */
package com.zk.chameleon.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.zhangkun.core.adapter.UserCenterAdapter;
import com.zhangkun.core.common.bean.RoleInfo;
import com.zhangkun.core.common.bean.UnionUserInfo;
import com.zhangkun.core.res.UIManager;
import com.zhangkun.core.usercenter.UserManager;
import com.zhangkun.core.usercenter.widget.FloatViewManager;
import com.zk.chameleon.channel.common.bean.DeviceInfo;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.exception.ZhangKunRuntimeException;
import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.channel.utils.UiUtil;
import com.zk.chameleon.configReport.ReportManager;
import com.zk.chameleon.httpserver.AccountHttpHelper;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.ui.dialog.ProtocolDialog;
import com.zk.chameleon.ui.dialog.ProtocolDialogV2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ZKChannelInterface {

	/**
	 * Set only by loadChannelImp; methods without a null check, such as init, login, onCreate,
	 * onActivityResult and buy, assume it has run.
	 */
	public static ChannelAPI _channelAPI = null;
	/**
	 * Becomes true when the channel reports init status 0, 1 or 2; nothing in this class sets it
	 * back to false.
	 */
	public static boolean isInit = false;
	/**
	 * Holds the first Activity passed to init, or the one passed to showProtocol; show and the
	 * is_login preference writes read it.
	 */
	public static Activity context;
	public static ZKChannelUnionCallBack<Integer> mUnionCallBack;
	public static RoleInfo currentRoleInfo;
	/**
	 * Filled together by loadChannelImp; init refuses to continue while any of these three is
	 * null.
	 */
	public static String game_id;
	public static String channel_id;
	public static String package_id;
	/**
	 * Read from the ZK_FX_REDPACKET metadata in init; only the exact string "true" turns on the
	 * user-center float window in login and the lifecycle methods.
	 */
	private static String isOpen = "";
	/**
	 * Order number from the most recent server-side order creation in buy, overwritten on each
	 * purchase.
	 */
	public static String fxOder = "";
	/**
	 * Set only by the code-based login path; it stays null after a session-id or code-less login,
	 * which skips the post-login report and the contact-info prompt.
	 */
	private static ZKChannelUserInfo zkUserInfo;
	/**
	 * Created at login only when isOpen is "true"; every use checks it for null first.
	 */
	private static UserCenterAdapter mUserCenterAdapter;
	/**
	 * Makes uploadInformation trigger the contact-info check at most once per process.
	 */
	private static boolean isRegisterUserContactInfo = false;
	/**
	 * Points at the verify-code button of the dialog most recently built by showDialog, so the
	 * shared timer updates that button.
	 */
	private static TextView getVerifyCode;
	/**
	 * One 60-second countdown with one-second ticks, shared by every contact dialog; each tick
	 * disables the button and shows whole seconds left, e.g. 42,500 ms remaining shows "42", and
	 * the finish re-enables it with a retry label.
	 */
	private static CountDownTimer countDownTimer = new CountDownTimer(60*1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			if(getVerifyCode != null){
				getVerifyCode.setEnabled(false);
				getVerifyCode.setText(millisUntilFinished / 1000 + "");
			}
			
		}

		@Override
		public void onFinish() {
			if(getVerifyCode != null){
				getVerifyCode.setEnabled(true);
				getVerifyCode.setText("重新获取");
			}
			
		}
	};

	/**
	 * Must run before init: it picks the channel implementation from the channel project name and
	 * caches the three agent ids that every server call sends.
	 */
	public static void loadChannelImp(Context context) {
		_channelAPI = ChannelManager.getInstance()
				.loadChannelAPI(ZKChannelSdkInfo.getChannelProject(context));
		game_id = ZKChannelSdkInfo.getAgentGameID(context);
		channel_id = ZKChannelSdkInfo.getAgentChannelID(context);
		package_id = ZKChannelSdkInfo.getAgentPackageID(context);
	}
	
	/**
	 * Returns the ids in the order game, channel, package; before init it only logs a warning and
	 * still returns them, which are null if loadChannelImp has not run.
	 */
	public static String[] getZKChannelInfo(){
		if(!isInit){
			LogUtil.d("UnionSDK", "u should do init frist");
		}
		return new String[]{game_id,channel_id,package_id};
	}

	/**
	 * Stores the Activity in context first because show reads that static field to build and
	 * attach the dialog.
	 */
	public static void showProtocol(Activity activity, ZKChannelUnionCallBack<Integer> callBack){
		context = activity;
		//显示乾坤协议
		zkProtocol(activity, callBack);
	}
	
	//乾坤协议
	private static void zkProtocol(final Activity activity, final ZKChannelUnionCallBack<Integer> channelUnionCallBack){
		// SdkInfo is initialised here because this can run before init, and the metadata reads
		// below need it.
		SdkInfo.getInstance().init(activity);
		Log.d("Union","zkProtocol");
		boolean isagree= PreferenceUtil.getBoolean(activity,"isAgree");
		Log.d("Union","zkProtocol_isagree:"+isagree);
		// Once the player has agreed, as stored under "isAgree", no request is made and the caller
		// is told to continue at once.
		if(isagree){
			start(channelUnionCallBack);
		}else {
			Log.d("zkProtocol","ZK_APPID:"+ SdkInfo.getInstance().getMetaData("ZK_APPID"));
			Log.d("zkProtocol","ADID:"+ SdkInfo.getInstance().getUnionChannel());
			// Both metadata values must be numeric strings; otherwise parseInt throws before any
			// request is sent.
			int gameId = Integer.parseInt(SdkInfo.getInstance().getMetaData("ZK_APPID"));
			int adId = Integer.parseInt(SdkInfo.getInstance().getUnionChannel());
			String clientId = PreferenceUtil.getString(activity,"zkOaid");
			String traceId = UUID.randomUUID().toString().toLowerCase();
			// Seconds since the epoch, truncated to int.
			int ts = (int) (System.currentTimeMillis() / 1000);
			// A TreeMap keeps the parameters in key-name order; the sign is computed over game_id,
			// ad_id, client_id, trace_id and ts and is added only afterwards, so it is not part of
			// its own input.
			Map<String, Object> map = new TreeMap<String, Object>();
			map.put("game_id", gameId);
			map.put("ad_id", adId);
			map.put("client_id", clientId);
			map.put("trace_id", traceId);
			map.put("ts", ts);
			String sign = ServiceInfo.getSign(map);
			map.put("sign", sign);
			HttpUtil.getInstance().post("https://api.example/api/v1/agreement/get", map, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					// A network failure lets the game continue as if no agreement text were
					// needed.
					start(channelUnionCallBack);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {

					String body = response.body().string();
					Log.d("Union ProtocolActivity","response body = "+ body);
					try{
						JSONObject all = new JSONObject(body);
						JSONObject data = all.optJSONObject("data");
						// getInt throws JSONException when "ret" is missing, which lands in the
						// catch below and continues the game; the data fields are read only when
						// ret is 1.
						int ret = all.getInt("ret");
						if(ret == 1){
							String main_title = data.optString("main_title");
						    String main_content = data.optString("main_content");
							String agree_button = data.optString("agree_button");
							String disagree_button = data.optString("disagree_button");
							String confirm_content = data.optString("confirm_content");
							String review_button = data.optString("review_button");
							String exit_button = data.optString("exit_button");
							// When show is false the flow continues as if the player had agreed,
							// but isAgree is not stored, so the server is asked again next time.
							boolean show = data.optBoolean("show");
							// The OkHttp callback runs off the main thread, so the dialog is
							// posted to the UI thread. The start calls for a failed or unreadable
							// answer, however, invoke the callback directly on the network thread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(show){
										show(main_title,main_content,agree_button,disagree_button,confirm_content,review_button,exit_button,channelUnionCallBack);
									}else {
										start(channelUnionCallBack);
									}
								}
							});
						}else {
							// Any ret other than 1, like a parse error below, continues without
							// showing the dialog.
							start(channelUnionCallBack);
						}


					} catch (JSONException e) {
						start(channelUnionCallBack);
					}

				}
			});
		}

	}

	/**
	 * The single continuation point of the protocol flow; the game receives 0 here on every path
	 * that reaches it.
	 */
	private static void start(ZKChannelUnionCallBack<Integer> channelUnionCallBack){
		channelUnionCallBack.onSuccess(0);
	}

	/**
	 * Builds the agreement dialog from the server's texts; it reads the static context, so it
	 * depends on showProtocol having set it.
	 */
	private static void show(String main_title,String main_content,String agree_button,String disagree_button,String confirm_content,String review_button,String exit_button,ZKChannelUnionCallBack<Integer> channelUnionCallBack){
		ProtocolDialogV2 protocolDialog = new ProtocolDialogV2();
		protocolDialog.setContext(context);
		protocolDialog.setAgree_button(agree_button);
		protocolDialog.setMain_content(main_content);
		protocolDialog.setMain_title(main_title);
		protocolDialog.setDisagree_button(disagree_button);
		protocolDialog.setConfirm_content(confirm_content);
		protocolDialog.setExit_button(exit_button);
		protocolDialog.setReview_button(review_button);
		// Only the dialog's success path continues the game; onFailure is empty, so a refusal
		// never reaches channelUnionCallBack from here.
		protocolDialog.setCallBack(new UnionCallBack() {
			@Override
			public void onSuccess(Object data) {
				start(channelUnionCallBack);
			}

			@Override
			public void onFailure(String msg) {

			}
		});
		// Uses the framework FragmentManager of the Activity held in context.
		protocolDialog.show(context.getFragmentManager(), "ProtocolDialog");
	}

	/**
	 * zk初始化接口
	 */
	public static void init(Activity activity,
			ZKChannelUnionCallBack<Integer> channelUnionCallBack) {
		// Keeps the first Activity seen; a later init with another Activity does not replace it.
		if (context == null) {
			context = activity;
		}
		// 初始化渠道接口
		if(game_id == null || package_id == null || channel_id == null){
			// The ids come from loadChannelImp; without them the game is blocked by a
			// non-cancelable dialog whose only button finishes the Activity, and the callback is
			// never called.
			Toast.makeText(activity, "初始化失败,渠道信息不能为空", Toast.LENGTH_LONG).show();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setCancelable(false);
			builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			}).setMessage("初始化失败,渠道信息为空").create().show();
			return;
		}
		// Device and SDK info are set up before channelInit so later reads find them;
		// prepareExtraData runs once the channel init has been started, not after it finishes.
		DeviceInfo.getInstance().init(activity);
		SdkInfo.getInstance().init(activity);
		channelInit(activity, channelUnionCallBack);
		DeviceInfo.getInstance().prepareExtraData();
		// isOpen is read here but only acted on later, at login and in the lifecycle methods.
		isOpen = SdkInfo.getInstance().getMetaData("ZK_FX_REDPACKET");
		LogUtil.d("===ZKChannelInterface", "init 是否开启红包功能"+isOpen);
	}

	private static void channelInit(Activity activity,
									final ZKChannelUnionCallBack<Integer> channelUnionCallBack) {
		// The channel may answer on any thread, so its result is handled on the UI thread.
		_channelAPI.init(activity, new IDispatcherCb() {
			@Override
			public void onFinished(final int status, JSONObject jSONObject) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//初始化数据上报
						ZKEventAnalysisCenter.Init(game_id, package_id, channel_id);
						// The analysis centre above is initialised for every status; then 0, 1 and
						// 2 count as success and set isInit, 1008 reports failure, and any other
						// status leaves the callback uncalled.
						switch (status) {
						case 0:
						case 2:
						case 1:
							isInit = true;
							channelUnionCallBack
							.onSuccess(0);
							break;
						case 1008:
							channelUnionCallBack
										.onFailure(1008,
												"初始化失败");
							break;
						default:
							break;

						}
					}
				});
			}
		});

	}

	/**
	 * Runs the channel's own login and then, depending on what the channel returns, passes its
	 * result straight to the game or exchanges it with the server for the game's user id and
	 * session id.
	 */
	public static void login(final Activity activity,
			final ZKChannelUnionCallBack<JSONObject> channelUnionCallBack,
			final ZKChannelAccountActionListener accountActionListener) {
		try {
			// Initialised again here, so login can report even if init's callback has not run yet;
			// errors are only printed.
			ZKEventAnalysisCenter.Init(game_id, package_id, channel_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The second listener passes channel-initiated logouts on to the game on the UI
				// thread.
				_channelAPI.login(activity, new IDispatcherCb() {

					@Override
					public void onFinished(final int status, final JSONObject jSONObject) {
						
						if(jSONObject != null){
							Log.d("UnionSDK", "买量接口登录返回结果："+jSONObject.toString()); 
						}
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Status 0 is a channel login and 4 a logout; anything else goes
								// to the game as a failure carrying the channel's JSON, or "{}"
								// when there is none.
								switch (status) {
								
								case 0:
									Map<String, Object> respinfo=new HashMap<String, Object>();
									final String auth_code = jSONObject.optString("code");
									
									Log.d("UnionSDK", "渠道登录回传的参数：" + jSONObject.toString());
									// A non-empty session_id sends the channel result to the game
									// unchanged, recording only the user id for analysis, with no
									// server call and no zkUserInfo.
									if(!TextUtils.isEmpty(jSONObject.optString("session_id"))){
										Log.d("UnionSDK", "特殊渠道 yyb");
										ZKChannelUserInfo userInfo = new ZKChannelUserInfo();
										userInfo.setUserId(jSONObject
												.optString("user_id"));
										ZKEventAnalysisCenter
												.setMuserInfo(userInfo);
										channelUnionCallBack.onSuccess(jSONObject);
									}else if (!TextUtils.isEmpty(auth_code)) {
										respinfo.put("code", auth_code);
										respinfo.put("app_id", SdkInfo.getInstance().getAgentAppId());
										if (_channelAPI.loginExtra!=null) {
											respinfo.put("extra",_channelAPI.loginExtra);
										}
										LogUtil.d("UnionSDK","channelLoginInfo:"+new JSONObject(respinfo).toString());
										ZKEventAnalysisCenter
												.Login(game_id,
														package_id,
														channel_id, respinfo,
														new IDispatcherCb() {

															@Override
															public void onFinished(
																	int status,
																	JSONObject jSONObjects) {
																Log.d("UnionSDK", "发行登录返回结果："+status);
																switch (status) {
																case 0:
																	// The server's user id, user name and token form the
																	// session kept for the float window, the reports and
																	// the contact dialog.
																	zkUserInfo = new ZKChannelUserInfo();
																	zkUserInfo
																			.setUserId(jSONObjects
																					.optString("user_id"));
																	zkUserInfo
																			.setUserAccount(jSONObjects
																					.optString("user_name"));
																	zkUserInfo
																			.setAccesstoken(jSONObjects
																					.optString("access_token"));
																	zkUserInfo
																			.setVip(false);
																	// The game gets only cp_userID and cp_sessionID,
																	// renamed to user_id and session_id; a key the
																	// server leaves out becomes an empty string through
																	// optString.
																	final JSONObject cp_jsonObject = new JSONObject();
																	try {
																		cp_jsonObject
																				.put("user_id",
																						jSONObjects
																								.optString("cp_userID"));
																		cp_jsonObject
																				.put("session_id",
																						jSONObjects
																								.optString("cp_sessionID"));
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																	activity.runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			// Fresco is set up right before the user-center
																			// adapter is created, and only when isOpen is
																			// "true".
																			if("true".equals(isOpen)){
																				//创建浮窗，该接口在游戏主线程内调用
																				Fresco.initialize(activity);
																				 mUserCenterAdapter = new UserCenterAdapter(activity);
																			}
																			// The channel, then this class, then the game learn
																			// of the login in that order; onLoginRsp throws
																			// unless init has succeeded.
																			_channelAPI
																					.onLoginRsp(zkUserInfo);
																			onLoginRsp(zkUserInfo);
																			channelUnionCallBack
																					.onSuccess(cp_jsonObject);
																		}
																	});																
																	break;
																default:
																	activity.runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			channelUnionCallBack
																					.onFailure(
																							status,
																							jSONObjects
																									.toString());
																		}
																	});
																	break;
																}
															}
														});
									}else{
										//loginWithoutCode
										Log.d("UnionSDK", "channelLoginInfo:"+jSONObject.toString());
										// Without a session id or code, the whole channel JSON
										// goes to the server, and the game again receives only the
										// renamed cp ids; zkUserInfo is not set on this path.
										ZKEventAnalysisCenter.loginWithoutCode(game_id,package_id,channel_id, jSONObject, new IDispatcherCb() {
											@Override
											public void onFinished(int status, final JSONObject jSONObjects) {
												Log.d("UnionSDK", "loginWithoutCode接口登录返回结果："+jSONObjects.toString());
												switch (status) {
												case 0:
													final JSONObject cp_jsonObject = new JSONObject();
													try {
														cp_jsonObject.put("user_id", jSONObjects.optString("cp_userID"));														
														cp_jsonObject.put("session_id", jSONObjects.optString("cp_sessionID"));
													} catch (Exception e) {
														e.printStackTrace();
													}
													LogUtil.d("UnionSDK", "trans2cp:"+cp_jsonObject.toString());
													activity.runOnUiThread(new Runnable(){
														@Override
														public void run() {															
															channelUnionCallBack.onSuccess(cp_jsonObject);
														}													
													});
													break;

												default:
													activity.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															channelUnionCallBack
																	.onFailure(
																			status,
																			jSONObjects
																					.toString());
														}
													});
													break;
												}
											}
										});
									}
									break;
								case 4:
									accountActionListener.onAccountLogout();
									break;
								default:
									if (jSONObject == null) {
										channelUnionCallBack.onFailure(status,
												new JSONObject().toString());
									} else {
										Log.d("UnionSDK", "其它登录返回结果："+jSONObject.toString());
										channelUnionCallBack.onFailure(status,
												jSONObject.toString());
									}
									break;
								}
							}
						});
						
					}
				}, new ZKChannelAccountActionListener() {

					@Override
					public void onAccountLogout() {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								accountActionListener.onAccountLogout();
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Throws if init has not succeeded. The channel's logout result is only logged, and the
	 * float-window cleanup below runs without waiting for it.
	 */
	public static void logout(final Activity activity) { 
		if (!isInit) {
			throw new ZhangKunRuntimeException("invoke logout, sdk not init");
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_channelAPI.logout(activity, new IDispatcherCb() {
					@Override
					public void onFinished(int status, JSONObject jSONObject) {
						Log.d("UnionSDK", "channel logout success");
					}

				});
			}
		});
		
		// Clearing is_login keeps onResume from showing the float window again after logout.
		if("true".equals(isOpen) && mUserCenterAdapter != null){
			PreferenceUtil.putBoolean(context.getApplicationContext(), "is_login", false);
			mUserCenterAdapter.hideFloatWindow();
			mUserCenterAdapter.hideFloatWindowDetail();
		}
	}

	/**
	 * Copies the session into UnionUserInfo for the user-center module; throws before init
	 * succeeds, and returns false on every path that completes.
	 */
	public static boolean onLoginRsp(ZKChannelUserInfo zkUserInfo) {
		if (!isInit) {
			throw new ZhangKunRuntimeException("invoke onLoginRsp, sdk not init");
		}
		UnionUserInfo user = new UnionUserInfo();
		user.setAccess_token(zkUserInfo.getAccesstoken());
		user.setUnion_user_id(zkUserInfo.getUserId());
		user.setUnion_user_account(zkUserInfo.getUserAccount());
		UserManager.getInstance().setUserInfo(user);
		LogUtil.d("===onLoginRsp", "userInfo:"+user);
		
		if("true".equals(isOpen) && mUserCenterAdapter != null){
			// is_login is persisted so onResume can restore the float window later; the window is
			// not shown here while FloatViewManager.isShowFloat is 1.
			PreferenceUtil.putBoolean(context.getApplicationContext(), "is_login", true);
			mUserCenterAdapter.setUserInfo(user);
			if(FloatViewManager.isShowFloat != 1){
				mUserCenterAdapter.showFloatWindow();
			}
		}
		
		return false;
	}

	/**
	 * Does nothing, and never calls back, while no channel is loaded.
	 */
	public static void exit(final Activity activity,
			final ZKChannelUnionCallBack<Integer> zkChannelUnionCallBack) {
		if (_channelAPI != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_channelAPI.exit(activity, new IDispatcherCb() {
						@Override
						public void onFinished(final int status, JSONObject data) {
							// 0 lets the game quit, 1 means keep playing, and -1 asks the game to
							// show its own exit prompt; other statuses give no callback, which
							// runs on whatever thread the channel uses.
							switch (status) {
							case 0:
								Log.d("UnionSDK", "channel exit success");
								zkChannelUnionCallBack.onSuccess(0);
								break;
							case 1:
								Log.d("UnionSDK", "channel exit fail");
								zkChannelUnionCallBack.onFailure(1, "继续游戏");
								break;
							case -1:
								Log.d("UnionSDK", "alert cp exit");
								zkChannelUnionCallBack.onFailure(-1, "游戏退出框");
								break;
							default:
								break;
							}
						}
					});
				}
			});

		}
	}

	/**
	 * No null check here, so loadChannelImp must have run first.
	 */
	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		_channelAPI.onCreate(activity, savedInstanceState);
	}

	//调起乾坤隐私协议
	public static void hookProtocol(Context context){
		PreferenceUtil.getBoolean(context,"isAgree");
		ProtocolDialog protocolDialog = new ProtocolDialog();
		protocolDialog.setContext(context);
		// context must be an Activity, since it is cast to reach its FragmentManager.
		protocolDialog.show(((Activity) context).getFragmentManager(), "ProtocolDialog");
	}
	
	/**
	 * Fills the role fields this form lacks with fixed values, level "1", balance 0, VIP level "1"
	 * and a fixed guild name, then delegates to the full overload.
	 */
	@Deprecated
	public static void buy(final Activity activity, String cp_cbi,
			final int total_fee, final String product_id,
			final String product_name, final int product_num,
			String product_desc, String game_role_id, String game_role_name,
			final String game_svr_id, String game_svr_name, String cp_extend,
			final ZKChannelUnionCallBack<Integer> zkChannelUnionCallBack) {
		if (!isInit) {
			throw new ZhangKunRuntimeException("invoke buy, sdk not init");
		}
		Log.d("UnionSDK", "buy0:");
		buy(activity,cp_cbi,total_fee,product_id,product_name,product_num,product_desc,game_role_id,
				game_role_name,"1",0,"1","无帮派" ,game_svr_id,game_svr_name,cp_extend,zkChannelUnionCallBack);
	}

	/**
	 * Creates the order on the publisher's server first, then starts the channel payment with the
	 * returned order number and callback URL.
	 */
	public static void buy(
			final Activity activity, 
			String cp_cbi,
			final int total_fee,
			final String product_id,
			final String product_name,
			final int product_num, 
			String product_desc, 
			String game_role_id, 
			String game_role_name, 
			String game_role_lv, 
			int game_role_balance, 
			String game_vip_lv, 
			String game_union_name,
			final String game_svr_id, 
			final String game_svr_name, 
			final String cp_extend,
			final ZKChannelUnionCallBack<Integer> zkChannelUnionCallBack) {
		if (!isInit) {
			throw new ZhangKunRuntimeException("invoke buy, sdk not init");
		}
		Log.d("UnionSDK", "1cp_extend:"+cp_extend);
		// The game's own order id goes out as out_trade_no and product_num as coin; the server
		// answers with order_no and callback_url.
		final ZKAgentPayInfo payinfo2Server = new ZKAgentPayInfo();
		payinfo2Server.setOut_trade_no(cp_cbi);
		payinfo2Server.setRole_name(game_role_name);
		payinfo2Server.setRole_id(game_role_id);
		payinfo2Server.setCoin(product_num);
		payinfo2Server.setServer_name(game_svr_name);
		payinfo2Server.setProduct_id(product_id);
		payinfo2Server.setTotal_fee(total_fee);
		payinfo2Server.setServer_id(game_svr_id);
		payinfo2Server.setExtend(cp_extend);
		Log.d("UnionSDK", "payinfo2Server:"+payinfo2Server.toString());
		ZKEventAnalysisCenter.Buy(game_id, package_id,
				channel_id, payinfo2Server, new IDispatcherCb() {

					@Override
					public void onFinished(int status, final JSONObject jSONObject) {
						// Only -1 counts as a failed order; that failure is reported on the server
						// callback's thread, not posted to the UI thread.
						if (status != -1) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.d("UnionSDK", "buy1:");
									fxOder = jSONObject.optString("order_no");
									// The channel sees the server's order number, not cp_cbi.
									_channelAPI.buy(activity,
											fxOder,
											total_fee, jSONObject.optString("callback_url"),
											product_id, product_name,
											product_num, product_desc,
											game_role_id, game_role_name,
											game_role_lv,game_role_balance,
											game_vip_lv,game_union_name,
											game_svr_name, game_svr_id,
											cp_extend, new IDispatcherCb() {

																@Override
																public void onFinished(
																		final int status,
																		JSONObject jSONObject) {
																	activity.runOnUiThread(new Runnable() {

																		@Override
																		public void run() {
																			// Any channel status other than 0 is reported as a
																			// payment failure carrying that status.
																			switch (status) {
																			case 0:
																				zkChannelUnionCallBack
																						.onSuccess(status);
																				break;
																			default:
																				zkChannelUnionCallBack
																						.onFailure(
																								status,
																								"支付失败");
																				break;
																			}
																		}
																	});

																}
															});
										}
									});
						} else {
							zkChannelUnionCallBack.onFailure(status,"获取订单失败");
						}
					}
				});
	}

	/**
	 * Follows the same two-step order and payment flow, but calls the channel's shorter buy form,
	 * which takes no role level, balance, VIP level or guild name.
	 */
	public static void buy(final Activity activity, String cp_cbi,
			final int total_fee, final String product_id,
			final String product_name, final int product_num,
			String product_desc, String game_role_id, String game_role_name,
			String game_role_lv, int game_role_balance, String game_vip_lv,
			String game_union_name, final String game_svr_id,
			final String game_svr_name, final String cp_extend,JSONObject expandFromGame,
			final ZKChannelUnionCallBack<Integer> zkChannelUnionCallBack) {
		if (!isInit) {
			throw new ZhangKunRuntimeException("invoke buy, sdk not init");
		}
		Log.d("UnionSDK", "cp_extend:"+cp_extend);
		final ZKAgentPayInfo payinfo2Server = new ZKAgentPayInfo();
		payinfo2Server.setOut_trade_no(cp_cbi);
		payinfo2Server.setRole_name(game_role_name);
		payinfo2Server.setRole_id(game_role_id);
		payinfo2Server.setCoin(product_num);
		payinfo2Server.setServer_name(game_svr_name);
		payinfo2Server.setProduct_id(product_id);
		payinfo2Server.setTotal_fee(total_fee);
		payinfo2Server.setServer_id(game_svr_id);

		Log.d("UnionSDK", "payinfo2Server2:"+payinfo2Server.toString());
		ZKEventAnalysisCenter.Buy(game_id, package_id,
				channel_id, payinfo2Server, new IDispatcherCb() {

					@Override
					public void onFinished(int status, final JSONObject jSONObject) {
						// As above, -1 ends the flow with an order failure; otherwise order_no is
						// stored in fxOder and passed to the channel.
						if (status != -1) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.d("UnionSDK", "buy2:");
									fxOder = jSONObject.optString("order_no");
									_channelAPI.buy(activity,
											fxOder,
											total_fee, jSONObject.optString("callback_url"),
											product_id, product_name,
											product_num, product_desc,
											game_role_id, game_role_name,
											game_svr_name,
											game_svr_id,
											cp_extend, new IDispatcherCb() {

																@Override
																public void onFinished(
																		final int status,
																		JSONObject jSONObject) {
																	activity.runOnUiThread(new Runnable() {

																		@Override
																		public void run() {
																			switch (status) {
																			case 0:
																				zkChannelUnionCallBack
																						.onSuccess(status);
																				break;
																			default:
																				zkChannelUnionCallBack
																						.onFailure(
																								status,
																								"支付失败");
																				break;
																			}
																		}
																	});

																}
															});
										}
									});
						} else {
							zkChannelUnionCallBack.onFailure(status,"获取订单失败");
						}
					}
				});
	
	}

	/**
	 * The float window is hidden while the Activity is paused; onResume brings it back only for a
	 * logged-in session.
	 */
	public static void onPause(Activity activity) {
		if(_channelAPI != null){
			_channelAPI.onPause(activity);
		}
		if ("true".equals(isOpen)){
			// 隐藏用户中心
			if(mUserCenterAdapter != null){
				mUserCenterAdapter.hideFloatWindow();
			}
		}

	}

	public static void onResume(Activity activity) {
		if(_channelAPI != null){
			_channelAPI.onResume(activity);
		}
		if ("true".equals(isOpen)){
			// is_login is written true by onLoginRsp and false by logout and onDestroy.
			if(PreferenceUtil.getBoolean(activity.getApplicationContext(), "is_login")){
				if(mUserCenterAdapter != null){
					mUserCenterAdapter.showFloatWindow();
				}
			}
		}
	}

	public static void onStop(Activity activity) {
		if(_channelAPI != null){
			_channelAPI.onStop(activity);
		}
	}

	/**
	 * Clearing the persisted is_login means a later start shows no float window before the next
	 * login.
	 */
	public static void onDestroy(Activity activity) {
		if(_channelAPI != null){
			_channelAPI.onDestroy(activity);
		}
		if ("true".equals(isOpen)){
			// 释放用户中心
			PreferenceUtil.putBoolean(activity.getApplicationContext(), "is_login", false);
			if(mUserCenterAdapter != null){
				mUserCenterAdapter.release();
			}
		}
	}

	public static void onRestart(Activity activity) {
		if(_channelAPI != null){
			_channelAPI.onRestart(activity);
		}

	}

	/**
	 * Unlike most of the lifecycle forwarders, this one has no null check on _channelAPI.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		_channelAPI.onActivityResult(activity,requestCode, resultCode, data);
		if ("true".equals(isOpen)){
			if(mUserCenterAdapter != null){
				mUserCenterAdapter.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Forwarded only while a channel is loaded.
	 */
	public static void onNewIntent(Activity activity,Intent intent) {
		if(_channelAPI != null){
			_channelAPI.onNewIntent(activity,intent);
		}
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		if(_channelAPI != null){
			Log.d("UnionSDK","onrequestPermission");
			_channelAPI.onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
		}
	}

	/**
	 * useType "0" marks role creation and "1" a level-up, as chosen in uploadInformation.
	 */
	private static void uploadRoleInfo(JSONObject jsonObject, String useType,String serverID) {
		ZKEventAnalysisCenter.UploadRoleInfo(game_id, package_id,channel_id, jsonObject, useType, serverID);
	}

	/**
	 * The values arrive as strings read with optString, so a missing key is sent as an empty
	 * string.
	 */
	private static void enterGameInfo(String isFirstAccess, String hasRole,String serverID) {
		ZKEventAnalysisCenter.EnterGameInfo(game_id, package_id,
				channel_id, isFirstAccess, hasRole,serverID);
	}
	
	private static void enterGameServerInfo(JSONObject jsonObject,String serverID) {
		ZKEventAnalysisCenter.EnterGameServerInfo(game_id, package_id,
				channel_id,serverID,jsonObject);
	}
	
	/**
	 * 用户数据上报接口
	 */
	public static void uploadInformation(Activity activity,
			InfomationType type, JSONObject object) {

		// object must not be null, since it is logged before anything else; the channel gets every
		// report first, then the server gets one of four kinds.
		Log.d("UnionSDK", "uploadInfomationFromCP:"+object.toString());
		if(_channelAPI != null){
			_channelAPI.logReport(activity, type, object);
		}
		// 如果TTM版本中没注册用户联系信息就注册，只需注册一次
		if (!isRegisterUserContactInfo && activity != null && activity.getPackageName().contains("bytedance.gamecenter")) {
			registerUserContactInfo(activity);
			isRegisterUserContactInfo = true;
		}

		// Types other than these four are reported only to the channel.
		switch (type) {
		case ENTER_LOGIN_SERVER:
			try {
				enterGameInfo(object.optString("is_first_access"), object.optString("has_role"), object.optString("server_id"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ENTER_GAME_SERVER:
			try {
				enterGameServerInfo(object,object.optString("server_id"));
				// The server's notices are polled for this role once the player is in the game.
				currentRoleInfo = new RoleInfo(object);
				// ReportManager needs the access token, so it starts only after a code-based login
				// has filled zkUserInfo.
				if (zkUserInfo != null) {
					ReportManager.startReport(zkUserInfo.getAccesstoken(), activity, currentRoleInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ROLE_CREATE:
			try {
				uploadRoleInfo(object, "0",object.optString("server_id"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ROLE_LEVEL_UP:
			try {
				uploadRoleInfo(object, "1",object.optString("server_id"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Decides whether to ask the server if the contact prompt is due, using two stored times:
	 * base_time, when the prompt was last shown, and install_time.
	 */
	private static void registerUserContactInfo(final Activity activity) {
		LogUtil.d("UnionSDK", "registerUserContactInfo:");
		final long cur = System.currentTimeMillis();
		long baseTime = PreferenceUtil.getLong(activity, "base_time");
		long installTime = PreferenceUtil.getLong(activity, "install_time");
		// The install time is stored only on the first call. On that call installTime is still 0, so
		// threeDaysSinceInstall is true because cur is far above three days' worth of milliseconds.
		if (installTime == 0) {
			PreferenceUtil.putLong(activity, "install_time", cur);
		}

		// One day is 86,400,000 ms and three days 259,200,000 ms, which still fit in int.
		boolean oneDaySinceShown = cur - baseTime >= 24 * 60 * 60 * 1000;
		boolean threeDaysSinceInstall = cur - installTime >= 3 * 24 * 60 * 60 * 1000;
		boolean threeDaysSinceShown = cur - baseTime >= 3 * 24 * 60 * 60 * 1000;
		// The prompt is due when never shown, or at least a day after the last showing within
		// three days of install, or at least three days after it later; e.g. installed and shown
		// on day 0, it can reappear on day 1.5, then not before day 4.5.
		LogUtil.d("===zkfx弹窗间隔时间:", ""+oneDaySinceShown+"_"+threeDaysSinceInstall);
		// 游戏首日初始化和满足间隔时间显示弹窗
		if (baseTime == 0 || (!threeDaysSinceInstall && oneDaySinceShown) || (threeDaysSinceInstall && threeDaysSinceShown)) {
			// Without a logged-in user there is no access token to send, so the check is skipped.
			// isRegisterUserContactInfo is still set by the caller, so it is not retried in this
			// process.
			if(zkUserInfo == null){
				return;
			}
			Map<String, Object> map = new HashMap<>();
			map.put("access_token", zkUserInfo.getAccesstoken());

			AccountHttpHelper.getInstance().getContactInfoConfig(activity, map, new UnionCallBack<Integer>() {
				@Override
				public void onSuccess(Integer code) {
					// base_time is written only when the server answers 1, so a prompt the server
					// declines is checked again in a later process.
					if (code == 1) {
						// 记录当前显示联系方式弹窗时间
						PreferenceUtil.putLong(activity, "base_time", cur);
						// The dialog needs the UI thread, while this callback may arrive
						// elsewhere.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showDialog(activity);
							}
						});
					}
				}

				@Override
				public void onFailure(String errmsg) {
				}
			});
		}
	}

	/**
	 * "zk_register_user_contact_info"
	 */
	private static void showDialog(final Context context) {

		// The builder gets no view; the custom layout is attached only after show.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(UIManager.getLayout(context, "zk_register_user_contact_info"), null);
		// Kept in the static field so the shared countdown updates this dialog's button.
		getVerifyCode = v.findViewById(UIManager.getID(context, "zk_dialog_get_verify_code"));
		ImageView close = v.findViewById(UIManager.getID(context, "zk_im_dialog_close"));
		Button btnSure = v.findViewById(UIManager.getID(context, "zk_dialog_sure"));
		final EditText phoneNumber = v.findViewById(UIManager.getID(context, "zk_dialog_edt_phone_number"));
		final EditText verifyCode = v.findViewById(UIManager.getID(context, "zk_dialog_edt_verify_code"));
		
		final Dialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); //***按键生效的神奇所在,最最根本点是这里

		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);   //弹出软键盘

		dialog.getWindow().setContentView(v);
		// Not cancelable, so only the close button or a successful submit dismisses it.
		dialog.setCancelable(false);
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(countDownTimer != null){
					// Calling onFinish directly restores the button's label and enabled state at
					// once.
					countDownTimer.onFinish();
				}			

			}
		});

		getVerifyCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A code is requested only for a number that passes validatePhoneNum; the
				// countdown starts before the request is sent, and a failure only shows a toast
				// with the server's message.
				if(validatePhoneNum(phoneNumber.getText().toString())){
					if(countDownTimer != null){
						countDownTimer.start();
					}
					
					Map<String, Object> map = new HashMap<>();
					map.put("phone", phoneNumber.getText().toString());
					map.put("app_id", SdkInfo.getInstance().getAppId());
					// Milliseconds since the epoch.
					map.put("time", System.currentTimeMillis());

					AccountHttpHelper.getInstance().getVerifyCode(context, map, new UnionCallBack() {

						@Override
						public void onSuccess(Object data) {

						}

						@Override
						public void onFailure(String errmsg) {
							UiUtil.showShortToastOnUiThread(context, errmsg);
						}
					});
				}else{
					Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				}	
				
			}
		});
		
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Only emptiness is checked here, not validatePhoneNum.
				if (phoneNumber.getText().toString().isEmpty() || verifyCode.getText().toString().isEmpty()) {
					Toast.makeText(context, "请输入正确的手机号和验证码", Toast.LENGTH_LONG).show();
				} else {
					Map<String, Object> map = new HashMap<>();
					// zkUserInfo was non-null when this dialog was scheduled, since
					// registerUserContactInfo returns early without it.
					map.put("access_token", zkUserInfo.getAccesstoken());
					map.put("contact_type", "phone");
					map.put("contact_number", phoneNumber.getText().toString());
					map.put("verify_code", verifyCode.getText().toString());
					// Both results are shown through runOnUiThread because the server callback may
					// arrive off the UI thread; context is the Activity handed in by
					// registerUserContactInfo, so the cast holds.
					AccountHttpHelper.getInstance().registerUserContactInfo(context, map, new UnionCallBack() {

								@Override
								public void onSuccess(Object data) {
									((Activity) context).runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(context, "关联成功", Toast.LENGTH_LONG).show();
											dialog.dismiss();
										}
									});

								}

								@Override
								public void onFailure(String errmsg) {
									((Activity) context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();
										}
									});

								}
							});
				}
			} 
		});
	}

	/**     
	 * 简单验证手机号是否合法 
	 */    
	public static boolean validatePhoneNum(String phone) {
		// Accepts exactly 11 characters whose first is the digit 1 and whose whole text parses as
		// a long, e.g. "13800000000" passes, "23800000000" fails the first-digit test,
		// "1380000000a" fails parsing, and null fails at once.
		if(phone != null && phone.length() == 11){
			try {
				int begin = Integer.valueOf(phone.substring(0,1));
				com.zhangkun.core.utils.LogUtil.d("begin: " + begin);
				if(begin != 1){
					return false;
				}
				// The parsed value is discarded; only whether parsing throws matters.
				Long.parseLong(phone);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				com.zhangkun.core.utils.LogUtil.d("validatePhoneNum: " + phone + ", is not number");
			}
		}
		
		return false;
	}

	public static void onConfigurationChanged(Activity activity,Configuration newConfig) {
		if(_channelAPI != null){
			_channelAPI.onConfigurationChanged(activity,newConfig);
		}
	}

	/**
	 * Forwarded only while a channel is loaded; otherwise the back press is ignored here.
	 */
	public static void onBackPressed(Activity activity) {
		if(_channelAPI != null){
			_channelAPI.onBackPressed(activity);
		}
	}

	public static void onSaveInstanceState(Activity activity,Bundle outState) {

		if(_channelAPI != null){
			_channelAPI.onSaveInstanceState(activity,outState);
		}

	}



	/**
	 * Like the other guarded forwarders, it does nothing before loadChannelImp has set the
	 * channel.
	 */
	public static void onStart(Activity activity) {
		if(_channelAPI != null){
			_channelAPI.onStart(activity);
		}
	}
}
