/*
 * Two tests of the main screen of a freshly signed-in account. The test switches tabs and uses
 * shown to check which tab fragment is visible. It then loads the shop page in the mall tab's web
 * view and fetches that address over HTTP. Next, a server message opens the desktop sign-in
 * confirm screen, which closes once confirmed. A second test checks that backing out of the file
 * picker that the shop page asks for leaves the main screen open.
 */
package com.veldevel.sanlink.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.mall.MallFragment;
import com.veldevel.sanlink.app.main.me.MyCenterFragment;
import com.veldevel.sanlink.app.main.message.MessageFragment;
import com.veldevel.sanlink.manager.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The main screen after sign-in: its tabs show their fragments, the mall tab loads the shop, and a
 * desktop's sign-in request opens the confirm screen, which allows it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest extends MessageJobsBase {

    /**
     * Only the activity's top-level fragments are searched, not their child fragments; the result
     * is null when no visible instance exists.
     */
    private static Fragment shown(MainActivity main, Class<?> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The isVisible check is what lets a tab's fragment that stays attached but is not
            // showing count as absent, as the check after switching tabs relies on.
            if (cls.isInstance(f) && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void tabsMallAndDesktopSignIn() throws Exception {
        // unique() gives each run its own account name.
        final MainActivity main = startSignedIn("main" + unique());
        click(main, R.id.tab_main_1);
        assertTrue(shown(main, MessageFragment.class) != null);
        click(main, R.id.tab_main_4);
        assertTrue(shown(main, MyCenterFragment.class) != null);
        assertTrue(shown(main, MessageFragment.class) == null);

        click(main, R.id.tab_main_2);
        MallFragment mall = (MallFragment) shown(main, MallFragment.class);
        WebView web = mall.getView().findViewById(R.id.forum_webview);
        click(mall.getView().findViewById(R.id.header_right));
        // The header button loads the address that ServerHost.of builds, not the bare host.
        assertEquals(com.veldevel.sanlink.util.ServerHost.of("http://shop.vendor.example"), shadowOf(web).getLastLoadedUrl());
        // The page loaded into the view is fetched again over HTTP; its body doubles as the
        // failure message.
        String shop = com.veldevel.sanlink.util.HttpUtil.getStringByHttp(shadowOf(web).getLastLoadedUrl());
        assertTrue(shop, shop != null && shop.contains("<h1>Shop</h1>"));

        // the server tells that a desktop asks to sign in with this account
        DataManager.getInstance(app).recvHandler(94, 0, null, 1);
        // The server message starts the confirm screen, which launch picks up.
        final PCLoginActivity pc = launch(PCLoginActivity.class);
        click(pc, R.id.button);
        // Confirming closes the screen, though not within the click itself.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pc.isFinishing();
            }
        });
    }

    /** The shop's page asks for a picture and the user backs out of the picker: the main screen stays. */
    @Test
    public void mallPicturePickerCancelled() throws Exception {
        MainActivity main = startSignedIn("main" + unique());
        click(main, R.id.tab_main_2);
        MallFragment mall = (MallFragment) shown(main, MallFragment.class);
        WebView web = mall.getView().findViewById(R.id.forum_webview);
        // The page's picture request goes through the web view's chrome client with a callback
        // that ignores the chosen files.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> { }, null);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled result with no data must be handled without closing the main screen.
        shadowOf(main).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertFalse(main.isFinishing());
    }
}
