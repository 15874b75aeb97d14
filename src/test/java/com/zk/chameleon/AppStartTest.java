/*
 * Robolectric tests of the app's start-up, run against the activity and server inherited from
 * SdkTestBase. They check the channel the application loads and its ids, the device ids stored
 * after MdidSdkHelper init, and where each redirect of the start page leads.
 */
package com.zk.chameleon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.game.NativeGameActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

public class AppStartTest extends SdkTestBase {

    @Test
    public void applicationLoadsChannelAndStoresEachDeviceId() {
        assertNotNull(ZKChannelInterface._channelAPI);
        // These match the game id, channel id and package id that GameApiTest sees in the
        // enter_game_server report, in that order.
        assertArrayEquals(new String[]{"3001", "20", "30010020"}, ZKChannelInterface.getZKChannelInfo());
        AtomicReference<IdSupplier> device = new AtomicReference<>();
        // The lambda keeps the ids the helper hands back; reading device.get() straight afterwards
        // relies on that callback having run synchronously.
        MdidSdkHelper.InitSdk(activity, true, (support, ids) -> device.set(ids));
        assertEquals(device.get().getOAID(), PreferenceUtil.getString(activity, "zkOaid"));
        assertEquals(device.get().getAAID(), PreferenceUtil.getString(activity, "zkAaid"));
        assertEquals(device.get().getVAID(), PreferenceUtil.getString(activity, "zkVaid"));
        // Reading again through the core library's PreferenceUtil shows that the channel's
        // subclass writes to the same store.
        assertEquals(device.get().getVAID(), com.zhangkun.core.utils.PreferenceUtil.getString(activity, "zkVaid"));
    }

    @Test
    public void redirectTo404plusStartsTheNativeGame() {
        // Calls the WebViewClient directly with a redirect URL, as if the page itself had
        // navigated there.
        shadowOf(activity.baseWebView).getWebViewClient().shouldOverrideUrlLoading(activity.baseWebView, "https://game.example/404plus");
        // Waits for the activity to finish before checking which activity it started.
        await(activity::isFinishing);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NativeGameActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void otherRedirectInitsAndShowsTheGamePage() throws Exception {
        shadowOf(activity.baseWebView).getWebViewClient().shouldOverrideUrlLoading(activity.baseWebView, "https://game.example/index.html");
        // isInit is set asynchronously, so the test polls it; idling the main looper then runs the
        // posted UI work before the view is checked.
        await(() -> ZKChannelInterface.isInit);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.baseWebView.isAttachedToWindow());
        // The last permission request contains READ_PHONE_STATE and nothing else.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Reads the first body the server recorded for the activation path.
        assertEquals("1001", server.received("/api/v1/user/activate").get(0).getString("app_id"));
    }
}
