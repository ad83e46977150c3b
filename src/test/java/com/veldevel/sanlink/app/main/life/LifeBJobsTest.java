package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.cloud.FaceServer;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.app.main.life.util.DateUtil;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.net.ReceptionReply;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.Gallery;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.life.reception.addvoice.ReceptionVoiceActivity;
import com.veldevel.sanlink.app.main.life.reception.edit.ReceptionEditVoiceActivity;
import com.veldevel.sanlink.app.main.life.reception.main.ReceptionActivity;
import com.veldevel.sanlink.app.main.life.reception.reason.ReceptionReasonActivity;
import com.veldevel.sanlink.app.main.life.reception.video.ReceptionVideoActivity;
import com.veldevel.sanlink.app.main.life.reception.visitor.ReceptionVisitorActivity;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.ReceptionChat;
import com.veldevel.sanlink.app.main.life.retail.CropImageActivity;
import com.veldevel.sanlink.app.main.life.retail.ProductsActivity;
import com.veldevel.sanlink.app.main.life.retail.product.ProductActivity;
import com.veldevel.sanlink.app.main.life.retail.product.keyword.KeywordActivity;
import com.veldevel.sanlink.app.main.life.retail.service.ServiceActivity;
import com.veldevel.sanlink.app.main.life.retail.service.edit.EditServiceActivity;
import com.veldevel.sanlink.app.main.life.trumpet.HornLibraryFragment;
import com.veldevel.sanlink.app.main.life.trumpet.SmallHornActivity;
import com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.detail.text.NewTextTrumpetActivity;
import com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.mode.CreateTrumpetModeActivity;
import com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.name.CreateTrumpetNameActivity;
import com.veldevel.sanlink.app.main.life.trumpet.detail.TrumpetDetailActivity;
import com.veldevel.sanlink.app.main.life.trumpet.task.addtask.AddTaskActivity;
import com.veldevel.sanlink.app.main.life.visitor.VisitorInfo;
import com.veldevel.sanlink.app.main.life.visitor.VisitorListActivity;
import com.veldevel.sanlink.app.main.life.visitor.acquaintance.AcquaintanceActivity;
import com.veldevel.sanlink.app.main.life.visitor.add.AddVisitorActivity;
import com.veldevel.sanlink.app.main.life.visitor.feature.FeatureActivity;
import com.veldevel.sanlink.app.main.life.visitor.feature.FeatureInfo;
import com.veldevel.sanlink.app.main.life.welcome.WelcomeItemInfo;
import com.veldevel.sanlink.app.main.life.welcome.WelcomeSettingActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.ActivationActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.ZhiyinInfoActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.ZhiyinItemActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.config.ConfigActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.config.guide.GuideActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.config.guide.edit.EditTextInfoActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.config.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The jobs of the small horn, reception, retail, visitor, assistant and welcome screens: each
 * test starts the app, signs in on the stand-in server, and opens the screen the way its caller
 * in the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeBJobsTest extends LifeJobsBase {

    /** The user's company has a shop's robot, whose card shows the retail products. */
    @Before
    public void signIn() throws Exception {
        startWithRobot("retl_shop");
    }

    /** The machine's time zone, which a test may move (the JVM keeps it for the tests after). */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void zoneBack() {
        TimeZone.setDefault(zone);
    }

    /**
     * A text horn made from the small horn's "+" menu (its name, text mode, play mode and text)
     * lists in the horn library, and its details open with its text; with a second horn, the
     * library's bar, on a robot that has played nothing, plays the first and then the next, and the
     * row's Play of one deleted on the user's other phone tells that the play failed; a task
     * that plays it, added for today, shows on the Today page's Today tab and not on Tomorrow's.
     */
    @Test
    public void newTextHornListsInTheLibraryAndItsDetailsOpen() throws Exception {
        // the life screen's recent apps open the small horn with this intent
        Intent intent = new Intent(main, SmallHornActivity.class).putExtra("robot_name", "robot");
        ActivityController<SmallHornActivity> screen = Robolectric.buildActivity(SmallHornActivity.class, intent).setup();
        SmallHornActivity horn = screen.get();
        assertTrue(fragment(horn) instanceof HornLibraryFragment);
        NewTextTrumpetActivity text = newTextHorn(screen, "greeting", "Welcome to our shop, please come in.");
        waitForToast(text.getString(R.string.save_success));
        assertTrue(text.isFinishing());

        screen.restart().start().resume(); // back in the library, which lists the robot's horns again
        RecyclerView horns = (RecyclerView) horn.findViewById(R.id.horn_list);
        waitFor(() -> horns.getAdapter() != null && hornRow(horns, "greeting") >= 0);
        click(row(horns, hornRow(horns, "greeting"), R.id.horn_info));
        TrumpetDetailActivity detail = launch(TrumpetDetailActivity.class);
        waitFor(() -> "Welcome to our shop, please come in.".equals(text(detail, R.id.content)));

        // another horn, made from the "+" menu too; on a robot that has played nothing, the bar's
        // play plays the first horn, and its next the second
        NewTextTrumpetActivity second = newTextHorn(screen, "farewell", "Thank you for coming, goodbye.");
        waitFor(second::isFinishing); // saved
        screen.restart().start().resume();
        waitFor(() -> hornRow(horns, "farewell") >= 0 && horn.getString(R.string.horn_no_play).equals(text(horn, R.id.tv_horn_task_name)));
        click(horn, R.id.iv_horn_task_play);
        waitFor(() -> "greeting".equals(text(horn, R.id.tv_horn_task_name))
                && horn.getString(R.string.horn_play_status_playing).equals(((TextView) row(horns, hornRow(horns, "greeting"), R.id.horn_play)).getText().toString()));
        click(horn, R.id.play_next);
        waitFor(() -> "farewell".equals(text(horn, R.id.tv_horn_task_name)));

        // the user's other phone lists the robot's horns and deletes the second; its row's Play
        // here tells that the play failed, not "Succeeded"
        NetApi api = NetApi.getInstance();
        AtomicReference<String> listed = new AtomicReference<>();
        Settings list = hornCommand(1050655, new JSONObject().put("page", 1).put("page_size", 20));
        api.onOtherPhone(Constant.ACCOUNT, "abc123", (cmd, result, obj, seq) -> listed.set(((SettingParams) obj).getParams()),
                () -> api.onSendSettingCMD(list, 0));
        waitFor(() -> listed.get() != null);
        JSONArray all = new JSONObject(listed.get()).getJSONArray("list");
        for (int i = 0; i < all.length(); i++) {
            if ("farewell".equals(all.getJSONObject(i).getString("name"))) {
                Settings delete = hornCommand(1050658, new JSONObject().put("id", all.getJSONObject(i).getInt("id")));
                api.onOtherPhone(Constant.ACCOUNT, "abc123", null, () -> api.onSendSettingCMD(delete, 0));
            }
        }
        int toasts = ShadowToast.shownToastCount();
        click(row(horns, hornRow(horns, "farewell"), R.id.horn_play));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(ErrorMsgManager.getString(horn, -1), ShadowToast.getTextOfLatestToast());

        // a second horn of the same name, from the library's New horn, is refused at its name
        click(horn, R.id.add_new_horn);
        CreateTrumpetNameActivity same = launch(CreateTrumpetNameActivity.class);
        type(same, R.id.horn_name, "greeting");
        click(same, R.id.horn_name_ok);
        waitForToast(same.getString(R.string.horn_new_name));

        // a task that plays the horn, added from the "+" menu for today (it starts in 5 minutes,
        // once), shows on the Today page and not on Tomorrow's, and again on going back to Today;
        // in a zone where it is noon now, so that the day doesn't end meanwhile
        TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - Calendar.getInstance().getTimeInMillis() % 86400000L), "noon"));
        click(horn, R.id.right_imbt);
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_add_task_layout));
        AddTaskActivity add = launch(AddTaskActivity.class);
        RecyclerView playList = (RecyclerView) add.findViewById(R.id.play_list_view);
        waitFor(() -> playList.getAdapter().getItemCount() == 1); // the horns are read: the row to add one
        click(row(playList, 0, R.id.add_layout));
        Dialog choose = ShadowDialog.getLatestDialog();
        RecyclerView choices = (RecyclerView) choose.findViewById(R.id.content_listview);
        waitFor(() -> position(choices, R.id.content_name, "greeting") >= 0);
        click(row(choices, position(choices, R.id.content_name, "greeting"), R.id.item_layout));
        click(choose.findViewById(R.id.sure_btn));
        click(add, R.id.add_btn);
        waitForToast(add.getString(R.string.save_success));
        assertTrue(add.isFinishing());
        click(horn, R.id.action_btn_right);
        TabLayout days = (TabLayout) horn.findViewById(R.id.task_tab);
        waitFor(() -> tasks(horn, 1) == 1);
        click(((ViewGroup) days.getChildAt(0)).getChildAt(2)); // Tomorrow
        waitFor(() -> tasks(horn, 2) == 0);
        click(((ViewGroup) days.getChildAt(0)).getChildAt(1)); // Today
        waitFor(() -> tasks(horn, 1) == 1);
        RecyclerView today = (RecyclerView) taskPage(horn, 1).findViewById(R.id.task_list);
        assertEquals(horn.getString(R.string.task) + "greeting", ((TextView) row(today, 0, R.id.tv_horn_task_desc)).getText().toString()); // named after its horn
    }

    /** A small horn command of the type to the robot, with the params. */
    private Settings hornCommand(int type, JSONObject params) {
        Settings settings = new Settings();
        settings.setUid(robot);
        settings.setType(type);
        settings.setParams(params.toString());
        return settings;
    }

    /** The tasks that the Today page's day tab (0 yesterday, 1 today, 2 tomorrow) shows; -1 until the robot has answered it. */
    private static int tasks(FragmentActivity horn, int day) {
        View page = taskPage(horn, day);
        if (page.findViewById(R.id.task_list).getVisibility() == View.VISIBLE) {
            return ((RecyclerView) page.findViewById(R.id.task_list)).getAdapter().getItemCount();
        }
        return horn.getString(R.string.data_is_null).equals(((TextView) page.findViewById(R.id.text_null)).getText().toString()) ? 0 : -1;
    }

    /** The Today page's page of the day tab (0 yesterday, 1 today, 2 tomorrow). */
    private static View taskPage(FragmentActivity horn, int day) {
        ViewPager pages = (ViewPager) horn.findViewById(R.id.task_viewpager);
        return ((FragmentPagerAdapter) pages.getAdapter()).getItem(day).getView();
    }

    /** Makes a text horn from the small horn's "+" menu (play once) and taps Save on its text. */
    private NewTextTrumpetActivity newTextHorn(ActivityController<SmallHornActivity> screen, String name, String content) throws Exception {
        click(screen.get(), R.id.right_imbt);
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_horn_layout));
        screen.pause().stop();
        CreateTrumpetNameActivity naming = launch(CreateTrumpetNameActivity.class);
        type(naming, R.id.horn_name, name);
        click(naming, R.id.horn_name_ok);
        click(launch(CreateTrumpetModeActivity.class), R.id.txt); // no horn of that name yet
        NewTextTrumpetActivity text = launch(NewTextTrumpetActivity.class);
        click(text, R.id.tv_chose_model);
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_mode_1_tv));
        type(text, R.id.content_et, content);
        shadowOf(Looper.getMainLooper()).idle();
        click(text, R.id.add_new_horn);
        return text;
    }

    /** The adapter position of the horn row that the list shows with the name, or -1. */
    private static int hornRow(RecyclerView horns, String name) {
        row(horns, 0); // laid out (the app adds a page's rows to its adapter's list before it tells the list)
        for (int i = 0; i < horns.getChildCount(); i++) {
            View title = horns.getChildAt(i).findViewById(R.id.tv_horn_title_info);
            if (title != null && name.equals(((TextView) title).getText().toString())) {
                return horns.getChildAdapterPosition(horns.getChildAt(i));
            }
        }
        return -1;
    }

    @Test
    public void textHornChecks() throws Exception {
        Intent create = new Intent(main, NewTextTrumpetActivity.class).putExtra("horn_name", "greeting");
        NewTextTrumpetActivity text = Robolectric.buildActivity(NewTextTrumpetActivity.class, create).setup().get();
        TextView content = (TextView) text.findViewById(R.id.content_et);
        content.setText("Welcome to our shop, please come in.");
        hornRefused(text, R.string.need_chose_model);
        ((TextView) text.findViewById(R.id.tv_chose_model)).setText(text.getString(R.string.model_content_2));
        content.setText("Welcome!");
        hornRefused(text, R.string.horn_content_info_1);
        content.setText(" Welcome to our shop, please come in.");
        hornRefused(text, R.string.horn_content_info_3);
        content.setText("Welcome to our shop please come in");
        hornRefused(text, R.string.horn_info_1);
    }

    private static void hornRefused(NewTextTrumpetActivity text, int message) {
        // the button takes one tap per frame (ButterKnife's debouncing)
        shadowOf(Looper.getMainLooper()).idle();
        click(text, R.id.add_new_horn);
        assertEquals(text.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receptionVoiceReplyVideoAndReason() throws Exception {
        ReceptionActivity.startActivity(main);
        ReceptionActivity reception = launch(ReceptionActivity.class);
        click(reception, R.id.reception_voice);
        ReceptionVoiceActivity voices = launch(ReceptionVoiceActivity.class);
        loaded(voices);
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

        // a robot's reception call opens the video screen (as the chat manager does for message
        // type 23); declining it asks for a reason
        ReceptionChat call = new ReceptionChat(new BaseChat());
        call.setRoomId(robot);
        call.setFaceId(5);
        call.setText("Ann is here");
        Intent video = new Intent(main, ReceptionVideoActivity.class).putExtra("chat", call);
        ReceptionVideoActivity videoScreen = Robolectric.buildActivity(ReceptionVideoActivity.class, video).setup().get();
        click(videoScreen, R.id.btn_refuse_reception);
        launch(ReceptionReasonActivity.class);
    }

    /**
     * On a robot's reception call, on a phone of three times the base density, the voice button
     * held near its top edge (inside its drawn face), recorded for two seconds and let go there,
     * sends the voice to the robot.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void receptionVoiceHeldNearTheButtonTopIsSent() throws Exception {
        // the phone's microphone and player: a record lasts two seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ReceptionChat call = new ReceptionChat(new BaseChat());
        call.setRoomId(robot);
        call.setFaceId(5);
        Intent video = new Intent(main, ReceptionVideoActivity.class).putExtra("chat", call);
        ReceptionVideoActivity videoScreen = Robolectric.buildActivity(ReceptionVideoActivity.class, video).setup().get();
        View voice = videoScreen.findViewById(R.id.btn_voice_reception);
        waitFor(() -> voice.getHeight() > 0);
        View window = videoScreen.getWindow().getDecorView();
        int[] at = new int[2];
        voice.getLocationInWindow(at);
        float x = at[0] + voice.getWidth() / 2f;
        float y = at[1] + voice.getHeight() / 5f;
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        assertTrue("the button records while it is held", voice.isSelected());
        // the microphone fills the recorder's file, then the user lets go
        JobsSupport.fillRecorder(app);
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        waitForToast(videoScreen.getString(R.string.cmd_send_success));
    }

    /**
     * A robot's reception message about a stranger arrives in its chat; the row's "Edit the
     * visitor's details" opens the visitor form, whose details, saved, show again when it is
     * opened anew from the row.
     */
    @Test
    public void receptionVisitorDetailsAreSavedAndShownAgain() throws Exception {
        int company = LifeConstant.CURRENT_COMPANY;
        // the robot sees a stranger and tells the user (message type 23, of the company)
        int log = FaceServer.visit(company, 0, DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), false, robotPicture());
        byte[] data = new JSONObject().put("detectlog_id", log).put("face_id", 0).toString().getBytes();
        NetApi api = NetApi.getInstance();
        api.onOtherPhone(String.valueOf(robot), "abc123", null,
                () -> api.onSendMessage(Constant.UID, data, data.length, 23, 1, 1, String.valueOf(company), 0));

        click(main, R.id.tab_main_1);
        RecyclerView sessions = main.findViewById(R.id.message_session_rv);
        waitFor(() -> robotSession(sessions) >= 0);
        click(row(sessions, robotSession(sessions)));
        ChatActivity chat = launch(ChatActivity.class);
        waitFor(() -> reception(chat) >= 0);
        click(row((RecyclerView) chat.findViewById(R.id.chat_refresh_rv), reception(chat), R.id.chat_visitor_edit_tv));
        ReceptionVisitorActivity form = launch(ReceptionVisitorActivity.class);
        type(form, R.id.reception_visit_name_tv, "Ann Lee");
        type(form, R.id.reception_visit_phone_tv, "13900000002");
        type(form, R.id.reception_visit_corporation_tv, "Acme");
        type(form, R.id.reception_visit_email_tv, "ann@example.com");
        click(form, R.id.right_imbt);
        waitFor(form::isFinishing);

        click(row((RecyclerView) chat.findViewById(R.id.chat_refresh_rv), reception(chat), R.id.chat_visitor_edit_tv));
        ReceptionVisitorActivity again = launch(ReceptionVisitorActivity.class);
        waitFor(() -> "ann@example.com".equals(text(again, R.id.reception_visit_email_tv)));
        assertEquals("Ann Lee", text(again, R.id.reception_visit_name_tv));
        assertEquals("13900000002", text(again, R.id.reception_visit_phone_tv));
        assertEquals("Acme", text(again, R.id.reception_visit_corporation_tv));
    }

    /**
     * The small horn, recreated (the phone turned), shows one horn library and not a new one over
     * the old.
     */
    @Test
    public void smallHornRecreatedShowsOneLibrary() throws Exception {
        Intent intent = new Intent(main, SmallHornActivity.class).putExtra("robot_name", "robot");
        ActivityController<SmallHornActivity> screen = Robolectric.buildActivity(SmallHornActivity.class, intent).setup();
        assertTrue(fragment(screen.get()) instanceof HornLibraryFragment);
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int libraries = 0;
        for (Fragment shown : screen.get().getSupportFragmentManager().getFragments()) {
            if (shown instanceof HornLibraryFragment && shown.isVisible()) {
                libraries++;
            }
        }
        assertEquals(1, libraries);
    }

    /** The position of the robot's session in the messages tab, or -1. */
    private int robotSession(RecyclerView sessions) {
        return session(sessions, s -> s.getRoomId() == robot);
    }

    /** The position of the reception message in the chat, or -1. */
    private static int reception(ChatActivity chat) {
        for (int i = 0; chat.getList() != null && i < chat.getList().size(); i++) {
            if (chat.getList().get(i) instanceof ReceptionChat) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void retailProductKeywordServiceAndCrop() throws Exception {
        ProductsActivity.startActivity(main);
        ProductsActivity products = launch(ProductsActivity.class);
        click(products, R.id.product_add);
        ProductActivity product = launch(ProductActivity.class);
        click(product, R.id.save_botton);
        assertEquals(product.getString(R.string.team_name_desc), ShadowToast.getTextOfLatestToast());

        // the keyword tile of the product opens the keyword screen for a result
        KeywordActivity.startActivity(product, 10031);
        KeywordActivity keyword = launch(KeywordActivity.class);
        ((TextView) keyword.findViewById(R.id.product_text)).setText("coffee");
        click(keyword, R.id.header_right);
        assertTrue(keyword.isFinishing());
        assertEquals("coffee", shadowOf(keyword).getResultIntent().getStringExtra("result"));

        click(products, R.id.homepage_lt);
        ServiceActivity service = launch(ServiceActivity.class);
        click(service, R.id.add_speech_tv);
        EditServiceActivity edit = launch(EditServiceActivity.class);
        click(edit, R.id.saveBtn);
        assertEquals(edit.getString(R.string.retail_products_service_welcome_hint), ShadowToast.getTextOfLatestToast());

        // a picked picture is cut to the product ratio and handed back as a file
        File picture = new File(product.getCacheDir(), "pick.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        CropImageActivity.startActivity(product, picture.getPath(), 400, 300, 3);
        final CropImageActivity crop = launch(CropImageActivity.class);
        click(crop, R.id.save_btn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return crop.isFinishing();
            }
        });
        assertTrue(new File(shadowOf(crop).getResultIntent().getData().getPath()).length() > 0);
    }

    /**
     * A new product with a cover and a picture, both from the phone's gallery and cut in the crop
     * screen, is saved from the retail robot's products, lists there with its cover showing, and
     * reopens with them.
     */
    @Test
    public void newProductWithCoverAndPictureListsAndReopens() throws Exception {
        gallery("cup.png", "cup-side.png");
        openFunction(R.mipmap.retail);
        ProductsActivity products = launch(ProductsActivity.class);
        ProductActivity product = newProduct(products, "Cup", "cup.png", "cup-side.png");
        GridView grid = (GridView) product.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertFalse(((WelcomeItemInfo) grid.getAdapter().getItem(0)).isAdd());

        click(product, R.id.save_botton);
        waitFor(product::isFinishing);

        RecyclerView rows = (RecyclerView) products.findViewById(R.id.session_refresh_rv);
        waitFor(() -> rows.getAdapter() != null && position(rows, R.id.item_name_tv, "Cup") >= 0);
        // the row shows the cover, as the cloud serves it at the address the product keeps
        ImageView listed = (ImageView) row(rows, position(rows, R.id.item_name_tv, "Cup"), R.id.item_iv);
        waitFor(() -> showsPicture(listed));
        click(row(rows, position(rows, R.id.item_name_tv, "Cup")));
        ProductActivity again = launch(ProductActivity.class);
        assertEquals("Cup", text(again, R.id.product_name_et));
        assertTrue(new JSONArray(ProductActivity.productItem.getCover()).getString(0).startsWith("http"));
        waitFor(() -> showsPicture((ImageView) again.findViewById(R.id.logoTv)));
        GridView pictures = (GridView) again.findViewById(R.id.gridview);
        assertEquals(2, pictures.getAdapter().getCount());
        WelcomeItemInfo picture = (WelcomeItemInfo) pictures.getAdapter().getItem(0);
        assertFalse(picture.isAdd());
        assertTrue(picture.getUrl().startsWith("http"));
    }

    /** A gallery picture whose name has no extension is cut in the crop screen and becomes the product's cover. */
    @Test
    public void pictureNamedWithoutExtensionIsCut() throws Exception {
        gallery("mug");
        openFunction(R.mipmap.retail);
        click(launch(ProductsActivity.class), R.id.product_add);
        ProductActivity product = launch(ProductActivity.class);
        click(product, R.id.logoTv);
        pick(product, "mug");
        cropped(product);
        waitFor(() -> product.findViewById(R.id.logo_imageView_state).getVisibility() == View.VISIBLE);
    }

    /**
     * On the products screen, a new product of the name, with its price and words, the gallery's
     * pictures of the names cut as its cover and as its picture; not yet saved.
     */
    private ProductActivity newProduct(ProductsActivity products, String name, String cover, String side) throws Exception {
        click(products, R.id.product_add);
        ProductActivity product = launch(ProductActivity.class);
        type(product, R.id.product_name_et, name);
        type(product, R.id.product_text, "A white cup");
        type(product, R.id.product_price_et, "12.5");

        click(product, R.id.logoTv);
        pick(product, cover);
        cropped(product);
        waitFor(() -> product.findViewById(R.id.logo_imageView_state).getVisibility() == View.VISIBLE);

        // the picture grid's add tile
        GridView grid = (GridView) product.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        pick(product, side);
        cropped(product);
        return product;
    }

    /** The phone's gallery holds pictures of the names, across and upright by turns, each of its own colour. */
    private static void gallery(String... names) throws Exception {
        Object[][] rows = new Object[names.length][];
        for (int i = 0; i < names.length; i++) {
            File file = picture(names[i], 80 - 20 * (i % 2), 60 + 20 * (i % 2));
            rows[i] = new Object[]{i + 1, file.getPath(), file.getName(), file.length()};
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(rows));
    }

    /** Two products saved from the retail robot's products both show in its list at the default screen size. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text takes its real size, so the rows are as high as on a phone
    public void twoProductsShowTogetherInTheList() throws Exception {
        gallery("mug.png", "mug-side.png", "plate.png", "plate-side.png");
        openFunction(R.mipmap.retail);
        ProductsActivity products = launch(ProductsActivity.class);
        for (String name : new String[]{"mug", "plate"}) {
            ProductActivity product = newProduct(products, name, name + ".png", name + "-side.png");
            click(product, R.id.save_botton);
            waitFor(product::isFinishing);
        }
        RecyclerView rows = (RecyclerView) products.findViewById(R.id.session_refresh_rv);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 2);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            assertTrue("product " + i + " is on the screen", holder != null && JobsSupport.onScreen(holder.itemView));
        }
    }

    /** The view shows a loaded picture, not a picture of the app's resources (its placeholder or error picture). */
    private static boolean showsPicture(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() <= 0;
    }

    /** A picture of the given size in the phone's pictures folder, of a colour of its name. */
    private static File picture(String name, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF000000 | name.hashCode());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The phone's content picker, which the screen opened, answers with the gallery's picture of the name. */
    private void pick(Activity screen, String name) {
        ShadowActivity.IntentForResult picker;
        do {
            picker = shadowOf(screen).getNextStartedActivityForResult();
        } while (picker != null && !Intent.ACTION_GET_CONTENT.equals(picker.intent.getAction()));
        assertNotNull("the picker is open", picker);
        String path = null;
        try (Cursor gallery = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME},
                null, null, null)) {
            while (gallery.moveToNext()) {
                if (name.equals(gallery.getString(1))) {
                    path = gallery.getString(0);
                }
            }
        }
        assertNotNull(name + " is in the gallery", path);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
    }

    /** The crop screen, which the screen opened for the picked picture, is saved and hands the cut back. */
    private void cropped(Activity screen) throws Exception {
        CropImageActivity crop = launch(CropImageActivity.class);
        click(crop, R.id.save_btn);
        waitFor(crop::isFinishing);
        shadowOf(screen).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void visitorsAcquaintancesAddAndFeatures() throws Exception {
        AcquaintanceActivity.startActivity(main);
        AcquaintanceActivity acquaintances = launch(AcquaintanceActivity.class);
        click(acquaintances, R.id.add_button);
        AddVisitorActivity add = launch(AddVisitorActivity.class);
        click(add, R.id.add_button);
        assertEquals(add.getString(R.string.please_input_alias), ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.user_alias)).setText("Ann");
        click(add, R.id.add_button);
        assertEquals(add.getString(R.string.visitor_image_tip), ShadowToast.getTextOfLatestToast());

        VisitorListActivity.startActivity(main);
        launch(VisitorListActivity.class);
        // an acquaintance picked from the list is edited; its face pictures open the feature screen
        VisitorInfo known = new VisitorInfo();
        known.setVisitorName("Bob");
        FeatureInfo face = new FeatureInfo();
        face.setOss_url("face1.jpg");
        known.addFeature(face);
        AddVisitorActivity.visitorInfo = known;
        try {
            AddVisitorActivity.startActivity(main);
            AddVisitorActivity edit = launch(AddVisitorActivity.class);
            click(edit, R.id.edit_photo_layout);
            launch(FeatureActivity.class);
        } finally {
            AddVisitorActivity.visitorInfo = null;
        }
    }

    @Test
    public void assistantActivationInfoItemsAndConfig() throws Exception {
        ActivationActivity.startActivity(main, 0);
        final ActivationActivity activation = launch(ActivationActivity.class);
        click(activation, R.id.payBtn);
        Intent info = started(ZhiyinInfoActivity.class);
        assertTrue(activation.isFinishing());
        int companyId = info.getIntExtra("companyId", 0);
        assertTrue(companyId > 0);
        Robolectric.buildActivity(ZhiyinInfoActivity.class, info).setup();
        ZhiyinItemActivity.startActivity(main, companyId);
        launch(ZhiyinItemActivity.class);

        // the assistant's settings: guide words (adding one opens the text editor) and standby
        ConfigActivity.startActivity(main);
        ConfigActivity config = launch(ConfigActivity.class);
        click(config, R.id.guide_bar);
        GuideActivity guide = launch(GuideActivity.class);
        EditTextInfoActivity.startActivity(guide, 2);
        launch(EditTextInfoActivity.class);
        click(config, R.id.standby_bar);
        launch(WelcomeActivity.class);
    }

    /** An assistant's pair, edited on a phone that is turned meanwhile, is changed and not added again. */
    @Test
    public void assistantPairEditedWhenTurnedIsChanged() throws Exception {
        ActivationActivity.startActivity(main, 0);
        click(launch(ActivationActivity.class), R.id.payBtn);
        ZhiyinInfoActivity info = launch(ZhiyinInfoActivity.class);
        click(info, R.id.addBtn);
        ZhiyinItemActivity add = launch(ZhiyinItemActivity.class);
        type(add, R.id.talkToVeldevelEt, "Where is the lift");
        type(add, R.id.VeldevelAnswerEt, "On the left.");
        click(add, R.id.payBtn);
        waitFor(add::isFinishing);
        android.widget.ListView pairs = (android.widget.ListView) info.findViewById(R.id.zhiyinItemListView);
        waitFor(() -> pairs.getAdapter() != null && rows(pairs) == 1);
        pairs.performItemClick(pairs.getAdapter().getView(0, null, pairs), 0, 0);
        ActivityController<ZhiyinItemActivity> edit = startedAndTurned(ZhiyinItemActivity.class);
        type(edit.get(), R.id.VeldevelAnswerEt, "On the right.");
        click(edit.get(), R.id.payBtn);
        waitFor(edit.get()::isFinishing);
        edit.pause().stop().destroy();
        waitFor(() -> rows(pairs) == 1 && "On the right.".equals(((TextView) row(pairs, 0, R.id.item_text_tv)).getText().toString()));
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
        List<String> texts = new ArrayList<>();
        for (Object reply : ((BaseAdapter<?>) loaded(launch(ReceptionVoiceActivity.class)).getAdapter()).getList()) {
            texts.add(((ReceptionReply) reply).getText());
        }
        return texts;
    }

    /** The voice list once the server's replies have arrived (adding waits for their count). */
    private static RecyclerView loaded(ReceptionVoiceActivity voices) throws Exception {
        final RecyclerView list = (RecyclerView) voices.findViewById(R.id.recepiton_voice_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return list;
    }

    private static Fragment fragment(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /**
     * The retail robot's welcome tip, saved and then changed and saved again on the same services
     * screen, shows as changed when the screen opens again.
     */
    @Test
    public void serviceTipSavedTwiceShowsTheChangeWhenReopened() throws Exception {
        openFunction(R.mipmap.retail);
        ProductsActivity products = launch(ProductsActivity.class);
        click(products, R.id.homepage_lt);
        ServiceActivity service = launch(ServiceActivity.class);
        waitFor(() -> JobsSupport.loadingDialogGone(service));
        type(service, R.id.service_text, "Welcome");
        click(service, R.id.save_btn);
        waitFor(() -> JobsSupport.loadingDialogGone(service));
        type(service, R.id.service_text, "Welcome to our shop");
        click(service, R.id.save_btn);
        waitFor(() -> JobsSupport.loadingDialogGone(service));
        service.finish();

        click(products, R.id.homepage_lt);
        ServiceActivity again = launch(ServiceActivity.class);
        waitFor(() -> JobsSupport.loadingDialogGone(again));
        assertEquals("Welcome to our shop", text(again, R.id.service_text));
    }

    /** A guide answer added to the assistant's guide words leaves their list once it is deleted. */
    @Test
    public void deletedGuideAnswerLeavesTheList() throws Exception {
        ConfigActivity.startActivity(main);
        click(launch(ConfigActivity.class), R.id.guide_bar);
        ActivityController<GuideActivity> screen = Robolectric.buildActivity(GuideActivity.class, started(GuideActivity.class)).setup();
        GuideActivity guide = screen.get();
        android.widget.ListView answers = (android.widget.ListView) guide.findViewById(R.id.listview2);
        waitFor(() -> JobsSupport.loadingDialogGone(guide));
        // the guide list's footer adds an answer
        click(answers.getAdapter().getView(answers.getAdapter().getCount() - 1, null, answers).findViewById(R.id.add_question));
        screen.pause().stop();
        EditTextInfoActivity edit = launch(EditTextInfoActivity.class);
        type(edit, R.id.editText2, "The lift is on the left");
        click(edit, R.id.inventory_button);
        waitFor(edit::isFinishing);
        screen.restart().start().resume(); // back on the guide words, which are read again
        waitFor(() -> rows(answers) == 1 && JobsSupport.loadingDialogGone(guide));

        click(answers.getAdapter().getView(answers.getHeaderViewsCount(), null, answers).findViewById(R.id.deleteImg));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick());
        waitFor(() -> rows(answers) == 0 && JobsSupport.loadingDialogGone(guide));
    }
}
