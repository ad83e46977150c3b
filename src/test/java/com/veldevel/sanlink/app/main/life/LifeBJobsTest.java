package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.veldevel.net.ReceptionReply;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The jobs of the small horn, reception, retail, visitor, assistant and welcome screens: each
 * test starts the app, signs in on the stand-in server, and opens the screen the way its caller
 * in the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeBJobsTest extends LifeJobsBase {

    @Before
    public void signIn() throws Exception {
        startSignedIn();
        chooseRobot(70002, 0);
    }

    @Test
    public void smallHornShowsLibrariesAndCreatesTextHorn() throws Exception {
        // the life screen's recent apps open the small horn with this intent
        Intent intent = new Intent(main, SmallHornActivity.class).putExtra("robot_name", "robot");
        SmallHornActivity horn = Robolectric.buildActivity(SmallHornActivity.class, intent).setup().get();
        assertTrue(fragment(horn) instanceof HornLibraryFragment);
        click(horn, R.id.action_btn_right);
        assertTrue(fragment(horn) instanceof TaskLibraryFragment);

        // the robot takes the new horn (add-horn command 1050656 answered with result 1)
        robotAnswers(Collections.singletonMap(1050656, "{\"result\":1}"));
        Intent create = new Intent(main, NewTextTrumpetActivity.class).putExtra("horn_name", "greeting");
        final NewTextTrumpetActivity text = Robolectric.buildActivity(NewTextTrumpetActivity.class, create).setup().get();
        ((TextView) text.findViewById(R.id.tv_chose_model)).setText(text.getString(R.string.model_content_1));
        ((TextView) text.findViewById(R.id.content_et)).setText("Welcome to our shop, please come in.");
        click(text, R.id.add_new_horn);
        waitForToast(text.getString(R.string.save_success));
        assertTrue(text.isFinishing());
    }

    @Test
    public void receptionAddsVoiceReply() throws Exception {
        ReceptionActivity.startActivity(main);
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
        ProductsActivity.startActivity(main);
        ProductsActivity products = launch(ProductsActivity.class);
        click(products, R.id.product_add);
        ProductActivity product = launch(ProductActivity.class);
        click(product, R.id.save_botton);
        assertEquals(product.getString(R.string.team_name_desc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visitorNeedsAliasAndPhoto() throws Exception {
        AcquaintanceActivity.startActivity(main);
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
        ActivationActivity.startActivity(main, 0);
        final ActivationActivity activation = launch(ActivationActivity.class);
        click(activation, R.id.payBtn);
        assertNotNull(started(ZhiyinInfoActivity.class));
        assertTrue(activation.isFinishing());
    }

    @Test
    public void welcomeSettingsNeedMedia() throws Exception {
        WelcomeSettingActivity.startActivity(main);
        WelcomeSettingActivity welcome = launch(WelcomeSettingActivity.class);
        click(welcome, R.id.save_welcome_botton);
        waitForToast(welcome.getString(R.string.boradcast_media_empty));
    }

    /** The replies the voice list shows when it is opened again. */
    private List<String> replyTexts() throws Exception {
        ReceptionVoiceActivity.startActivity(main, false);
        ReceptionVoiceActivity voices = launch(ReceptionVoiceActivity.class);
        final RecyclerView list = (RecyclerView) voices.findViewById(R.id.recepiton_voice_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        List<String> texts = new ArrayList<>();
        for (Object reply : ((BaseAdapter<?>) list.getAdapter()).getList()) {
            texts.add(((ReceptionReply) reply).getText());
        }
        return texts;
    }

    private static Fragment fragment(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }
}
