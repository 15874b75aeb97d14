/*
 * Robolectric tests of the game-facing ZKChannelInterface calls, run against the channel SDK
 * classes and the UnionServer inherited from SdkTestBase. Most tests start a call with callback(),
 * wait with awaitResult(), then check what the game heard, the toast or dialog shown, the
 * channel's recorded state, and the JSON bodies the server received. resetStandIns restores the
 * channel's pay result and the server's purchase flag after each test, so one test's setup cannot
 * leak into the next. The last two tests call ServiceInfo's signing and the phone number check
 * directly.
 */
package com.zk.chameleon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zk.chameleon.channel.InfomationType;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class GameApiTest extends SdkTestBase {

    @After
    public void resetStandIns() {
        // PAY_CANCEL is the value the other tests expect; a test that pays sets 0, which would
        // otherwise remain.
        VivoUnionSDK.setPayResult(VivoUnionSDK.PAY_CANCEL);
        server.purchase = true;
    }

    @Test
    public void initActivatesThroughTheChannel() {
        // A successful init reports 0; the activation body shows which store type the channel
        // sent.
        ZKChannelInterface.init(activity, callback());
        assertEquals(0, awaitResult());
        assertTrue(ZKChannelInterface.isInit);
        assertEquals("vivo", server.received("/api/v1/user/activate").get(0).optString("app_store_type"));
    }

    @Test
    public void initWithoutServerShowsTheChannelsFailureDialog() {
        // The await sits inside the block, so the dialog appears before withoutServer returns.
        withoutServer(() -> {
            ZKChannelInterface.init(activity, callback());
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        });
        // The channel's own failure dialog is shown, and isInit stays false after the failed
        // activation.
        assertEquals("初始化失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(ZKChannelInterface.isInit);
    }

    @Test
    public void loginGivesTheGameItsUserAndSession() throws Exception {
        JSONObject user = initAndLogin();
        // The user id starts with 3001, the game id the channel info reports, followed by _u.
        assertTrue(user.getString("user_id").startsWith("3001_u"));
        assertFalse(user.getString("session_id").isEmpty());
        // Login sets is_login in preferences; the logout test below checks that logout clears it.
        assertTrue(PreferenceUtil.getBoolean(activity, "is_login"));
    }

    @Test
    public void refusedChannelLoginReachesTheGameAsLogout() {
        // Swaps in an account the channel refuses; the finally block restores the default account
        // so later tests can log in.
        VivoUnionSDK.setAccount("nobody", "");
        try {
            ZKChannelInterface.init(activity, callback());
            awaitResult();
            // The third argument is the logout listener, which is how a refused channel login
            // reaches the game here.
            ZKChannelInterface.login(activity, callback(), () -> result.set("logout"));
            assertEquals("logout", awaitResult());
        } finally {
            VivoUnionSDK.setAccount("vivo_player", "player-open-id");
        }
    }

    @Test
    public void logoutFromTheChannelOrTheGameReachesTheLoginListener() {
        initAndLogin();
        // Clears the earlier login result so that awaitResult waits for the logout.
        result.set(null);
        // A logout started from the channel's side.
        VivoUnionSDK.logoutAccount(1);
        assertEquals("logout", awaitResult());
        result.set(null);
        // A logout started by the game.
        ZKChannelInterface.logout(activity);
        assertEquals("logout", awaitResult());
        assertFalse(PreferenceUtil.getBoolean(activity, "is_login"));
    }

    @Test
    public void paidOrderIsReportedCompleteAndTheGameHearsSuccess() {
        initAndLogin();
        // 0 makes the channel report the order as paid.
        VivoUnionSDK.setPayResult(0);
        ZKChannelInterface.buy(activity, "cp1", 600, "p1", "60 元宝", 60, "元宝", "r1", "角色", "5", 0, "1", "帮派", "s1", "一服", "ext", callback());
        assertEquals(0, awaitResult());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        List<String> completed = VivoUnionSDK.getCompletedOrders();
        // The last order the channel marks as complete is fxOder with the channel's prefix, so the
        // paid order was reported as finished.
        assertEquals("vivoV" + ZKChannelInterface.fxOder, completed.get(completed.size() - 1));
    }

    @Test
    public void unpaidOrderIsCancelled() throws Exception {
        initAndLogin();
        // This overload takes an extra JSONObject before the callback.
        ZKChannelInterface.buy(activity, "cp2", 600, "p1", "60 元宝", 60, "元宝", "r1", "角色", "5", 0, "1", "帮派", "s1", "一服", "ext", new JSONObject(), callback());
        // Failures reach the game as code:message, here -1 with the pay failure text, while the
        // toast reports the cancel.
        assertEquals("-1:支付失败", awaitResult());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderWithoutAmountFails() {
        initAndLogin();
        // An amount of 0 ends with the order failure message rather than a pay result.
        ZKChannelInterface.buy(activity, "cp3", 0, "p1", "免费", 1, "", "r1", "角色", "s1", "一服", "ext", callback());
        assertEquals("-1:获取订单失败", awaitResult());
    }

    @Test
    public void exitAsksThePlayer() {
        initAndLogin();
        ZKChannelInterface.exit(activity, callback());
        // The exit dialog is shown asynchronously, so the test waits until it is showing.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The negative button keeps playing and is reported as 1 with its text; the positive
        // button exits and reports 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("1:继续游戏", awaitResult());
        ZKChannelInterface.exit(activity, callback());
        await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, awaitResult());
    }

    @Test
    public void uploadInformationReportsEachType() throws Exception {
        initAndLogin();
        // The same role object is sent for every type.
        JSONObject role = new JSONObject().put("server_id", "s9").put("role_id", "r9").put("is_first_access", "1");
        for (InfomationType type : InfomationType.values()) {
            ZKChannelInterface.uploadInformation(activity, type, role);
        }
        // Reports are posted asynchronously and the loop sends every type, so the test waits until
        // each path has its expected count before reading the bodies.
        await(() -> server.received("/api/v1/agent/role").size() == 2
                && server.received("/api/v1/agent/enter_login_server").size() == 1
                && server.received("/api/v1/agent/enter_game_server").size() == 1);
        Set<String> useTypes = new TreeSet<>();
        for (JSONObject report : server.received("/api/v1/agent/role")) {
            useTypes.add(report.getString("use_type"));
        }
        // A TreeSet sorts the values and drops duplicates, so the two role reports must carry
        // use_type 0 and 1, once each.
        assertEquals("[0, 1]", useTypes.toString());
        assertEquals("s9", server.received("/api/v1/agent/enter_login_server").get(0).getString("server_id"));
        JSONObject entered = server.received("/api/v1/agent/enter_game_server").get(0);
        // Joining the four fields checks them in a single assertion against the ids from the
        // channel info.
        assertEquals("3001/30010020/20/s9", entered.getString("game_id") + "/" + entered.getString("package_id")
                + "/" + entered.getString("channel_id") + "/" + entered.getString("server_id"));
    }

    @Test
    public void signCoversTheMapInItsKeyOrderWithoutSign() throws Exception {
        // HashMap order is unspecified, so putSign must sort the entries: the expected text is
        // a=x&b=2 followed by the key, and the old sign is left out.
        Map<String, Object> params = new HashMap<>();
        params.put("b", 2);
        params.put("a", "x");
        params.put("sign", "old");
        String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(("a=x&b=2&key=" + APP_KEY).getBytes("UTF-8"))));
        assertEquals(expected, ServiceInfo.putSign(params).get("sign"));
        // The same entries in reverse order give b=2&a=x and then the key, which has a different
        // MD5; this shows getSign follows the map's own order and does not sort.
        Map<String, Object> reversed = new TreeMap<>(java.util.Collections.reverseOrder());
        reversed.putAll(params);
        assertNotEquals(expected, ServiceInfo.getSign(reversed));
    }

    @Test
    public void validatePhoneNumAcceptsOnlyElevenDigitsFromOne() {
        assertTrue(ZKChannelInterface.validatePhoneNum("13800000000"));
        assertFalse(ZKChannelInterface.validatePhoneNum("+8613800000000"));
        assertFalse(ZKChannelInterface.validatePhoneNum("23800000000"));
        assertFalse(ZKChannelInterface.validatePhoneNum("1380000000a"));
        // null must be rejected rather than cause an exception.
        assertFalse(ZKChannelInterface.validatePhoneNum(null));
    }
}
