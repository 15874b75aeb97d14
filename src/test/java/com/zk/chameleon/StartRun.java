/*
 * Runs the launcher activity once, with native graphics, as a smoke run instead of an assertion
 * test. It feeds the game page's address to the WebViewClient by hand, since Robolectric's WebView
 * loads nothing, and waits until the SDK reports init. It then prints the activity title, the
 * channel ids, the requested permissions and an indented tree of visible views, and renders the
 * decor view to a PNG.
 */
package com.zk.chameleon;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.ui.h5.H5GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;

/** The launcher as a device runs it; prints the screen and writes it to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    @Test
    public void start() throws Exception {
        // Must precede building the activity, so the permission request it makes treats
        // READ_PHONE_STATE as dangerous.
        SdkTestBase.deviceFacts();
        H5GameActivity activity = Robolectric.buildActivity(H5GameActivity.class).setup().get();
        // A real WebView follows the game page's redirect when it loads; Robolectric's loads nothing.
        WebView page = activity.baseWebView;
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://game.example/vxsdyxsb02/index.html");
        // Init is only expected after the redirect above, so this wait follows the
        // shouldOverrideUrlLoading call.
        SdkTestBase.await(() -> ZKChannelInterface.isInit);
        View screen = activity.getWindow().getDecorView();
        // getLastRequestedPermission is dereferenced, so the run fails with NullPointerException
        // if the activity asked for no permissions.
        System.out.println("screen of " + activity.getClass().getSimpleName() + ", title " + activity.getTitle()
                + ", channel ids " + Arrays.toString(ZKChannelInterface.getZKChannelInfo())
                + ", permissions asked " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        print(screen, "  ");
        // The bitmap takes the decor view's laid-out size. A zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/start.png");
    }

    /**
     * Depth-first and recursive, adding two spaces of indent per level.
     */
    private static void print(View view, String indent) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as Button and EditText print their text, WebViews print their
        // last loaded address, and other views print only their class name.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof WebView ? " page " + shadowOf((WebView) view).getLastLoadedUrl() : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
