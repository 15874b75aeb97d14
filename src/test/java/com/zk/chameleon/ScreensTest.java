/*
 * Robolectric UI tests for the SDK's screens: the agreement dialog, the contact-number dialog, the
 * floating user-center button, in-game notices, and the H5 pay page. Each test drives a public
 * ZKChannelInterface call on the launcher activity from SdkTestBase, then pumps the main looper
 * with await until the expected dialog, fragment or view appears. The static UnionServer is shared
 * by every test. Tests change its notice, showAgreement and purchase flags and read the requests
 * it has recorded. reset puts those flags back and hides both tip views, so the next test starts
 * from the defaults.
 */
package com.zk.chameleon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zhangkun.core.usercenter.UserManager;
import com.zhangkun.core.utils.TimerUtil;
import com.zk.chameleon.channel.InfomationType;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.configReport.NotificationTip;
import com.zk.chameleon.configReport.ReportManager;
import com.zk.chameleon.configReport.ReportTip;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends SdkTestBase {

    /** An app of the bytedance game center, which asks its players for a contact number. */
    public static class GameCenterActivity extends Activity {
        /**
         * Reports a package name other than the test app's. The contact-number test sends its
         * role-creation report from this activity, not from the launcher.
         */
        @Override
        public String getPackageName() {
            return "com.bytedance.gamecenter.demo";
        }
    }

    /**
     * The server is static and lives for the whole class, so any flag a test changes would leak
     * into later tests unless it is restored here.
     */
    @After
    public void reset() {
        ReportTip.hide();
        NotificationTip.hide();
        server.notice = null;
        server.showAgreement = true;
        server.purchase = true;
    }

    /**
     * Pumps the main looper until the newest AlertDialog exists and is showing, then returns it.
     * It fails after the 10 second limit in await.
     */
    private AlertDialog awaitDialog() {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Reads the standard AlertDialog message view, so it only suits dialogs whose body text was
     * set as a message.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Refusing keeps the dialog open and swaps in a warning. It then takes two positive clicks
     * before isAgree is stored and the callback gets 0.
     */
    @Test
    public void agreementFromTheServerIsStoredOnAgree() throws Exception {
        ZKChannelInterface.showProtocol(activity, callback());
        AlertDialog dialog = awaitDialog();
        assertEquals("请阅读并同意用户协议与隐私政策。", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("不同意将无法进入游戏。", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The literal 0 is boxed to Integer, so the callback's data must be an Integer 0, not a
        // Long or a String.
        assertEquals(0, awaitResult());
        assertTrue(PreferenceUtil.getBoolean(activity, "isAgree"));
        List<JSONObject> requests = server.received("/api/v1/agreement/get");
        // The server keeps requests from earlier tests too, so only the newest one belongs to this
        // call.
        JSONObject request = requests.get(requests.size() - 1);
        assertEquals(PreferenceUtil.getString(activity, "zkOaid"), request.getString("client_id"));
    }

    @Test
    public void agreementNotShownUnreachableOrAgreedGoesOnWithoutDialog() {
        withoutServer(() -> {
            ZKChannelInterface.showProtocol(activity, callback());
            assertEquals(0, awaitResult());
        });
        server.showAgreement = false;
        ZKChannelInterface.showProtocol(activity, callback());
        assertEquals(0, awaitResult());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Once isAgree is set, showProtocol must answer before it returns. result is read without
        // await, and no new agreement request may reach the server.
        PreferenceUtil.putBoolean(activity, "isAgree", true);
        int asked = server.received("/api/v1/agreement/get").size();
        ZKChannelInterface.showProtocol(activity, callback());
        assertEquals(0, result.get());
        assertEquals(asked, server.received("/api/v1/agreement/get").size());
    }

    @Test
    public void hookProtocolShowsTheAppsAgreement() {
        // Needs no init or callback. Agreeing through this dialog stores the same isAgree flag as
        // showProtocol.
        ZKChannelInterface.hookProtocol(activity);
        AlertDialog dialog = awaitDialog();
        assertTrue(message(dialog).startsWith("欢迎进入游戏"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(PreferenceUtil.getBoolean(activity, "isAgree"));
    }

    @Test
    public void contactDialogChecksTheNumberAndLinksIt() throws Exception {
        // Login comes first. The dialog then has a logged-in user to link the number to.
        initAndLogin();
        Activity gameCenter = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        ZKChannelInterface.uploadInformation(gameCenter, InfomationType.ROLE_CREATE, new JSONObject());
        AlertDialog dialog = awaitDialog();
        EditText phone = dialog.findViewById(activity.getResources().getIdentifier("zk_dialog_edt_phone_number", "id", activity.getPackageName()));
        TextView getCode = dialog.findViewById(activity.getResources().getIdentifier("zk_dialog_get_verify_code", "id", activity.getPackageName()));
        // Only seven digits, so the SDK rejects the number with a toast and asks for no code.
        phone.setText("1380000");
        getCode.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000000");
        getCode.performClick();
        // verifyCode turns non-null once the server has handled a code request for this number.
        // The button is then expected to stay disabled.
        await(() -> server.verifyCode("13800000000") != null);
        assertFalse(getCode.isEnabled());
        ((EditText) dialog.findViewById(activity.getResources().getIdentifier("zk_dialog_edt_verify_code", "id", activity.getPackageName())))
                .setText(server.verifyCode("13800000000"));
        // The code typed here is the one the server issued, so confirming gets the success toast
        // and closes the dialog.
        dialog.findViewById(activity.getResources().getIdentifier("zk_dialog_sure", "id", activity.getPackageName())).performClick();
        await(() -> "关联成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
    }

    /** The address that the web dialog of this tag has loaded. */
    private String pageOf(String tag) {
        await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        ViewGroup custom = fragment.getDialog().findViewById(android.R.id.custom);
        return shadowOf((WebView) custom.getChildAt(0)).getLastLoadedUrl();
    }

    /**
     * Returns the first Button directly under the content view, or null when there is none. The
     * float-window test uses null to show the button was removed.
     */
    private Button floatButton() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Button) {
                return (Button) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void floatWindowFollowsLoginAndOpensTheUserCenter() {
        initAndLogin();
        Button button = floatButton();
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertTrue(pageOf("user_center").contains("user_id=" + UserManager.getInstance().getUserInfo().getUnion_user_id()));
        ZKChannelInterface.onPause(activity);
        assertEquals(View.GONE, button.getVisibility());
        ZKChannelInterface.onResume(activity);
        assertEquals(View.VISIBLE, button.getVisibility());
        ZKChannelInterface.logout(activity);
        assertEquals(View.GONE, button.getVisibility());
        // Logout's removal of the user-center fragment runs only after the looper drains, so the
        // fragment is checked only after idle.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("user_center"));
        ZKChannelInterface.onDestroy(activity);
        assertNull(floatButton());
    }

    /**
     * The notice must be set before the enter-game report, which fetches it. The method then waits
     * until the topmost child of the content view is one of the two tip types.
     */
    private View enterGameWithNotice(String notice) throws Exception {
        initAndLogin();
        server.notice = new JSONObject(notice);
        ZKChannelInterface.uploadInformation(activity, InfomationType.ENTER_GAME_SERVER, new JSONObject().put("server_id", "s1"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        await(() -> content.getChildAt(content.getChildCount() - 1) instanceof ReportTip
                || content.getChildAt(content.getChildCount() - 1) instanceof NotificationTip);
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void forcedNoticeShowsFullScreen() throws Exception {
        // Inline base64 PNG, sent as a data URI in btn_image. The close button getting a
        // background shows the SDK decoded it.
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";
        View tip = enterGameWithNotice("{\"notice_category\":1,\"content\":\"<p>停服维护</p>\",\"btn_image\":\"data:image/png;base64," + png + "\"}");
        View close = tip.findViewById(activity.getResources().getIdentifier("zk_new_iv_close", "id", activity.getPackageName()));
        assertNotNull(close.getBackground());
        WebView page = tip.findViewById(activity.getResources().getIdentifier("zk_new_tv_report_tip", "id", activity.getPackageName()));
        // The forced notice's HTML goes through loadDataWithBaseURL, not a URL load, so its data
        // is checked.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("停服维护"));
        close.performClick();
        // Closing detaches the tip from its parent instead of only hiding it.
        assertNull(tip.getParent());
    }

    @Test
    public void bannerNoticeOpensItsLinkOrTheUserCenter() throws Exception {
        // Category 2 gives the banner tip. Its text is the content, and a click opens
        // redirect.link in the activityWebTip dialog.
        View tip = enterGameWithNotice("{\"notice_category\":2,\"content\":\"新活动\",\"redirect\":{\"link\":\"https://game.example/event\"}}");
        int textId = activity.getResources().getIdentifier("zk_new_tv_notification_tip", "id", activity.getPackageName());
        TextView text = tip.findViewById(textId);
        assertEquals("新活动", text.getText().toString());
        text.performClick();
        assertEquals("https://game.example/event", pageOf("activityWebTip"));
        // A banner shown with empty strings and a null link opens the user center instead. Its
        // page parameter is left empty, so the address ends in "&page=".
        NotificationTip.show(activity, "公告", "", "", null);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.getChildAt(content.getChildCount() - 1).findViewById(textId).performClick();
        assertTrue(pageOf("user_center").endsWith("&page="));
    }

    @Test
    public void enteringTheGameAgainStopsTheLastNoticeTimer() throws Exception {
        initAndLogin();
        // ReportManager holds a static TimerUtil in mTimer, read with a null receiver. That
        // TimerUtil in turn holds the java.util.Timer checked below.
        Field current = ReportManager.class.getDeclaredField("mTimer");
        Field timer = TimerUtil.class.getDeclaredField("mTimer");
        current.setAccessible(true);
        timer.setAccessible(true);
        ZKChannelInterface.uploadInformation(activity, InfomationType.ENTER_GAME_SERVER, new JSONObject());
        // The Timer from the first enter-game report. The second report must cancel it.
        Timer last = (Timer) timer.get(current.get(null));
        ZKChannelInterface.uploadInformation(activity, InfomationType.ENTER_GAME_SERVER, new JSONObject());
        // A cancelled timer takes no more tasks.
        assertThrows(IllegalStateException.class, () -> last.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
    }

    @Test
    public void noNoticeWithoutLogin() throws Exception {
        // Login runs, then the stored is_login flag is cleared. The notice request still goes out,
        // but no ReportTip may be shown.
        initAndLogin();
        PreferenceUtil.putBoolean(activity, "is_login", false);
        server.notice = new JSONObject("{\"notice_category\":1,\"content\":\"公告\"}");
        int asked = server.received("/api/v1/notice/config").size();
        ZKChannelInterface.uploadInformation(activity, InfomationType.ENTER_GAME_SERVER, new JSONObject());
        await(() -> server.received("/api/v1/notice/config").size() > asked);
        // The response has arrived. The sleep and idle give any tip the SDK would post time to
        // reach the view tree before the assert.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof ReportTip);
    }

    @Test
    public void h5PayPageOpensForTheOrder() {
        initAndLogin();
        // With purchase off on the server, buy is expected to open the H5 pay page instead of a
        // channel purchase.
        server.purchase = false;
        ZKChannelInterface.buy(activity, "cp9", 600, "p1", "60 元宝", 60, "元宝", "r1", "角色", "s1", "一服", "ext", callback());
        String page = pageOf("payWebTip");
        assertTrue(page.startsWith("https://upload.example/page/restart/?access_token="));
        // The page must carry the order number the SDK kept in its static fxOder field.
        assertTrue(page.contains("out_trade_no=" + ZKChannelInterface.fxOder));
    }
}
