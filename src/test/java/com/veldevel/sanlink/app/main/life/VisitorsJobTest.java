package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.cloud.FaceServer;
import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.life.util.DateUtil;
import com.veldevel.sanlink.app.main.life.visitor.VisitorInfo;
import com.veldevel.sanlink.app.main.life.visitor.VisitorListActivity;
import com.veldevel.sanlink.app.main.life.visitor.acquaintance.AcquaintanceActivity;
import com.veldevel.sanlink.app.main.life.visitor.add.AddVisitorActivity;
import com.veldevel.sanlink.app.main.me.myinfo.choosephoto.PhotoChooseActivity;
import com.veldevel.sanlink.app.main.me.myinfo.picturecrop.CropPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Job 8 of the life part: a company's acquaintances on the face server: the face service turned
 * on, an acquaintance added with a picture (its success shows), listed, then deleted; then a
 * stranger whom a robot saw, picked from the robot's pictures and named, listed with the robot's picture.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorsJobTest extends LifeJobsBase {

    @SuppressWarnings("unchecked")
    private static List<VisitorInfo> listed(AcquaintanceActivity screen) {
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.session_refresh_rv);
        return rows.getAdapter() == null ? null : ((BaseAdapter<VisitorInfo>) rows.getAdapter()).getList();
    }

    @Test
    public void acquaintanceAddedWithAPictureListsThenIsDeleted() throws Exception {
        // the company doesn't use the face service yet: it is turned on, and the add screen opens
        AcquaintanceActivity acquaintances = acquaintances();
        click(acquaintances, R.id.enabled_button);
        ActivityController<AddVisitorActivity> adding = Robolectric.buildActivity(AddVisitorActivity.class, started(AddVisitorActivity.class)).setup();
        AddVisitorActivity add = adding.get();

        // a picture from the phone's album, cropped
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/ann.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        }
        click(add, R.id.edit_photo_layout);
        android.widget.ListView sources = (android.widget.ListView) shadowOf(app).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_window_list);
        // the first source is the phone's album
        assertTrue(sources.getAdapter().getView(0, null, sources).findViewById(R.id.comm_popwindow_item_layout).performClick());
        Intent album = started(PhotoChooseActivity.class);
        shadowOf(add).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("filepath", photo.getPath()));
        Intent crop = started(CropPictureActivity.class);
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ((TextView) add.findViewById(R.id.user_alias)).setText("Ann");
        ((TextView) add.findViewById(R.id.myinfo_phone_text)).setText("13900000001");
        click(add, R.id.add_button);
        // it is added: the add screen closes with the server's word of success
        waitFor(add::isFinishing);
        assertEquals(app.getString(R.string.error_msg_0), ShadowToast.getTextOfLatestToast());
        // the closed screen goes, as on a phone (its visitor, kept in a static field, with it)
        adding.pause().stop().destroy();

        AcquaintanceActivity.startActivity(main);
        AcquaintanceActivity list = launch(AcquaintanceActivity.class);
        waitFor(() -> listed(list) != null && listed(list).size() == 1);
        VisitorInfo ann = listed(list).get(0);
        assertEquals("Ann", ann.getVisitorName());
        assertEquals("13900000001", ann.getPhone());
        assertEquals(1, ann.getFeatureInfoList().size());

        // a long press asks to delete it
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.session_refresh_rv);
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        rows.getChildAt(rows.getChildCount() - 1).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick());
        waitFor(() -> listed(list).isEmpty());

        // a robot sees a stranger and takes a picture; the add screen's second source, the robot's
        // pictures, shows it, and it is picked
        FaceServer.visit(LifeConstant.CURRENT_COMPANY, 0, DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), false, robotPicture());
        click(list, R.id.add_button);
        AddVisitorActivity addBen = launch(AddVisitorActivity.class);
        VisitorListActivity pictures = robotPictures(addBen);
        ListView taken = (ListView) pictures.findViewById(R.id.session_refresh_rv);
        waitFor(() -> taken.getAdapter() != null && rows(taken) == 1);
        int stranger = taken.getHeaderViewsCount();
        View shot = taken.getAdapter().getView(stranger, null, taken);
        String url = ((VisitorInfo) shot.getTag()).getOssUrl();
        assertTrue(url, url.startsWith("http"));
        // the picture's mark sits on the line of its face, so a tap beside the face picks this picture
        shot.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        shot.layout(0, 0, 720, shot.getMeasuredHeight());
        View mark = shot.findViewById(R.id.checkImg), itsFace = shot.findViewById(R.id.item_iv);
        assertTrue(mark.getTop() < itsFace.getBottom() && itsFace.getTop() < mark.getBottom());
        taken.performItemClick(shot, stranger, stranger);
        click(pictures, R.id.add_button);
        assertTrue(pictures.isFinishing());

        // named and saved, the add screen closes and the list shows Ben with the robot's picture
        type(addBen, R.id.user_alias, "Ben Ortiz");
        click(addBen, R.id.add_button);
        waitFor(addBen::isFinishing);
        waitFor(() -> listed(list).size() == 1);
        VisitorInfo ben = listed(list).get(0);
        assertEquals("Ben Ortiz", ben.getVisitorName());
        assertEquals(url, ben.getOssUrl());
        assertEquals("Ben Ortiz", ((TextView) row(rows, 0, R.id.item_name_tv)).getText().toString());
        ImageView face = (ImageView) row(rows, 0, R.id.item_iv);
        waitFor(() -> face.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() * 3
                == ((BitmapDrawable) face.getDrawable()).getBitmap().getHeight() * 4);
    }

    /** An acquaintance edited on a phone that is turned meanwhile is changed, not added again. */
    @Test
    public void acquaintanceEditedWhenTurnedIsChanged() throws Exception {
        AcquaintanceActivity list = acquaintances();
        FaceServer.visit(LifeConstant.CURRENT_COMPANY, 0, DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), false, robotPicture());
        click(list, R.id.enabled_button);
        // a stranger from the robot's pictures, named Ben
        ActivityController<AddVisitorActivity> adding = Robolectric.buildActivity(AddVisitorActivity.class, started(AddVisitorActivity.class)).setup();
        VisitorListActivity pictures = robotPictures(adding.get());
        ListView taken = (ListView) pictures.findViewById(R.id.session_refresh_rv);
        waitFor(() -> taken.getAdapter() != null && rows(taken) == 1);
        int stranger = taken.getHeaderViewsCount();
        taken.performItemClick(taken.getAdapter().getView(stranger, null, taken), stranger, stranger);
        click(pictures, R.id.add_button);
        type(adding.get(), R.id.user_alias, "Ben");
        click(adding.get(), R.id.add_button);
        waitFor(adding.get()::isFinishing);
        adding.pause().stop().destroy();
        waitFor(() -> listed(list) != null && listed(list).size() == 1);

        // his row opens his details; the phone is turned, and the new name saved
        click(row((RecyclerView) list.findViewById(R.id.session_refresh_rv), 0));
        ActivityController<AddVisitorActivity> editing = startedAndTurned(AddVisitorActivity.class);
        type(editing.get(), R.id.user_alias, "Ben Ortiz");
        click(editing.get(), R.id.add_button);
        waitFor(editing.get()::isFinishing);
        editing.pause().stop().destroy();
        waitFor(() -> listed(list).size() == 1 && "Ben Ortiz".equals(listed(list).get(0).getVisitorName()));
    }

    /**
     * A robot saw more strangers than a page of its pictures holds (20): the pictures list the first
     * page, and scrolled to their end, the rest.
     */
    @Test
    public void robotPicturesShowTheNextPageAtTheirEnd() throws Exception {
        AcquaintanceActivity acquaintances = acquaintances();
        String now = DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < 25; i++) {
            FaceServer.visit(LifeConstant.CURRENT_COMPANY, 0, now, false, robotPicture());
        }
        click(acquaintances, R.id.enabled_button);
        AddVisitorActivity add = launch(AddVisitorActivity.class);
        VisitorListActivity pictures = robotPictures(add);
        ListView taken = (ListView) pictures.findViewById(R.id.session_refresh_rv);
        waitFor(() -> taken.getAdapter() != null && JobsSupport.loadingDialogGone(pictures));
        assertEquals(20, rows(taken));

        scrollToEnd(taken);
        waitFor(() -> rows(taken) == 25);
    }

    /** The robot's acquaintances, opened for a company that doesn't use the face service yet (its bar offers it). */
    private AcquaintanceActivity acquaintances() throws Exception {
        startWithRobot();
        AcquaintanceActivity.startActivity(main);
        AcquaintanceActivity acquaintances = launch(AcquaintanceActivity.class);
        waitFor(() -> acquaintances.findViewById(R.id.checkFunctionBar).getVisibility() == View.VISIBLE);
        return acquaintances;
    }

    /** The add screen's second photo source: the robot's pictures. */
    private VisitorListActivity robotPictures(AddVisitorActivity add) throws Exception {
        click(add, R.id.edit_photo_layout);
        ListView sources = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_window_list);
        assertTrue(sources.getAdapter().getView(1, null, sources).findViewById(R.id.comm_popwindow_item_layout).performClick());
        return launch(VisitorListActivity.class);
    }
}
