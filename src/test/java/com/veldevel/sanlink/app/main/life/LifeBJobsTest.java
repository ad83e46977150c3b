package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.veldevel.net.AccountIdentify;
import com.veldevel.net.AccountRegister;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.QHApplication;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.common.account.login.LoginActivity;
import com.veldevel.sanlink.app.main.life.reception.addvoice.ReceptionVoiceActivity;
import com.veldevel.sanlink.app.main.life.reception.edit.ReceptionEditVoiceActivity;
import com.veldevel.sanlink.app.main.life.reception.main.ReceptionActivity;
import com.veldevel.sanlink.app.main.life.retail.ProductsActivity;
import com.veldevel.sanlink.app.main.life.retail.product.ProductActivity;
import com.veldevel.sanlink.app.main.life.trumpet.HornLibraryFragment;
import com.veldevel.sanlink.app.main.life.trumpet.SmallHornActivity;
import com.veldevel.sanlink.app.main.life.trumpet.TaskLibraryFragment;
import com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.detail.text.NewTextTrumpetActivity;
import com.veldevel.sanlink.app.main.life.visitor.acquaintance.AcquaintanceActivity;
import com.veldevel.sanlink.app.main.life.visitor.add.AddVisitorActivity;
import com.veldevel.sanlink.app.main.life.welcome.WelcomeSettingActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.ActivationActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.ZhiyinInfoActivity;
import com.veldevel.sanlink.app.service.QHService;
import com.veldevel.sanlink.app.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The jobs of the small horn, reception, retail, visitor, assistant and welcome screens: each
 * test starts the app, signs in on the stand-in server, and opens the screen the way its caller
 * in the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeBJobsTest {

    private QHApplication app;
    /** The screen the other screens are started from (the signed-in login screen). */
    private Activity home;

    @Before
    public void startAndSignIn() throws Exception {
        ShadowLog.stream = null;
        app = (QHApplication) RuntimeEnvironment.getApplication();
        Robolectric.buildService(QHService.class, shadowOf(app).getNextStartedService()).create();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .setClassName(app, SplashActivity.class.getName())).setup();
        LoginActivity login = launch(LoginActivity.class);
        String tel = "139" + (10000000 + (int) (System.nanoTime() % 80000000));
        AccountIdentify identify = new AccountIdentify();
        identify.setAccount(tel);
        identify.setTel(tel);
        assertEquals(0, NetApi.getInstance().onGetRegistIdentify(identify));
        AccountRegister register = new AccountRegister();
        register.setAccount(tel);
        register.setTel(tel);
        register.setPassword("secret12");
        register.setIdentify(smsCode(tel));
        register.setAccountType("qlink_id");
        assertEquals(0, NetApi.getInstance().onRegistAccount(register));
        ((TextView) login.findViewById(R.id.login_user_et)).setText(tel);
        ((TextView) login.findViewById(R.id.login_password_et)).setText("secret12");
        click(login, R.id.login_btn);
        started(com.veldevel.sanlink.app.main.MainActivity.class);
        home = login;
    }

    @Test
    public void smallHornShowsLibrariesAndCreatesTextHorn() throws Exception {
        Intent intent = new Intent(home, SmallHornActivity.class).putExtra("robot_name", "robot");
        SmallHornActivity horn = Robolectric.buildActivity(SmallHornActivity.class, intent).setup().get();
        assertTrue(fragment(horn) instanceof HornLibraryFragment);
        click(horn, R.id.action_btn_right);
        assertTrue(fragment(horn) instanceof TaskLibraryFragment);

        Intent create = new Intent(home, NewTextTrumpetActivity.class).putExtra("horn_name", "greeting");
        final NewTextTrumpetActivity text = Robolectric.buildActivity(NewTextTrumpetActivity.class, create).setup().get();
        ((TextView) text.findViewById(R.id.tv_chose_model)).setText(text.getString(R.string.model_content_1));
        ((TextView) text.findViewById(R.id.content_et)).setText("Welcome to our shop, please come in.");
        click(text, R.id.add_new_horn);
        waitForToast(text.getString(R.string.save_success));
        assertTrue(text.isFinishing());
    }

    @Test
    public void receptionAddsVoiceReply() throws Exception {
        ReceptionActivity.startActivity(home);
        ReceptionActivity reception = launch(ReceptionActivity.class);
        click(reception, R.id.reception_voice);
        ReceptionVoiceActivity voices = launch(ReceptionVoiceActivity.class);
        click(voices, R.id.add_btn);
        final ReceptionEditVoiceActivity edit = launch(ReceptionEditVoiceActivity.class);
        ((TextView) edit.findViewById(R.id.voice_edit)).setText("Please wait a moment");
        click(edit, R.id.right_imbt);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertTrue(replyTexts().contains("Please wait a moment"));
    }

    @Test
    public void retailProductNeedsName() throws Exception {
        ProductsActivity.startActivity(home);
        ProductsActivity products = launch(ProductsActivity.class);
        click(products, R.id.product_add);
        ProductActivity product = launch(ProductActivity.class);
        click(product, R.id.save_botton);
        assertEquals(product.getString(R.string.team_name_desc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visitorNeedsAliasAndPhoto() throws Exception {
        AcquaintanceActivity.startActivity(home);
        AcquaintanceActivity acquaintances = launch(AcquaintanceActivity.class);
        click(acquaintances, R.id.add_button);
        AddVisitorActivity add = launch(AddVisitorActivity.class);
        click(add, R.id.add_button);
        assertEquals(add.getString(R.string.please_input_alias), ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.user_alias)).setText("Ann");
        click(add, R.id.add_button);
        assertEquals(add.getString(R.string.visitor_image_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void assistantActivationOpensInfo() throws Exception {
        ActivationActivity.startActivity(home, 0);
        final ActivationActivity activation = launch(ActivationActivity.class);
        click(activation, R.id.payBtn);
        assertNotNull(started(ZhiyinInfoActivity.class));
        assertTrue(activation.isFinishing());
    }

    @Test
    public void welcomeSettingsNeedMedia() throws Exception {
        WelcomeSettingActivity.startActivity(home);
        WelcomeSettingActivity welcome = launch(WelcomeSettingActivity.class);
        click(welcome, R.id.save_welcome_botton);
        waitForToast(welcome.getString(R.string.boradcast_media_empty));
    }

    /** The replies the voice list shows when it is opened again. */
    private java.util.List<String> replyTexts() throws Exception {
        ReceptionVoiceActivity.startActivity(home, false);
        ReceptionVoiceActivity voices = launch(ReceptionVoiceActivity.class);
        final android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) voices.findViewById(R.id.recepiton_voice_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (Object reply : ((com.veldevel.sanlink.app.base.BaseAdapter<?>) list.getAdapter()).getList()) {
            texts.add(((com.veldevel.net.ReceptionReply) reply).getText());
        }
        return texts;
    }

    private static android.support.v4.app.Fragment fragment(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    private <T extends Activity> T launch(Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    private Intent started(final Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void waitForToast(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String smsCode(String tel) {
        String code = null;
        Pattern pattern = Pattern.compile("SMS to " + Pattern.quote(tel) + ": identify code (\\d+)");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NetApi")) {
            Matcher m = pattern.matcher(item.msg);
            if (m.find()) {
                code = m.group(1);
            }
        }
        assertNotNull("no SMS code sent to " + tel, code);
        return code;
    }
}
