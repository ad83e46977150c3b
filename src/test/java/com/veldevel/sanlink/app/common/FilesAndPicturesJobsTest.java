/*
 * Drives the file browser and the picture screens with storage and media set up by the test.
 * External storage is marked mounted and real files are made under FileUtil.getSDPath(), and a
 * Gallery provider is registered for MediaStore's authority. Lists are read through the
 * RecyclerView adapters, and rows are clicked after item forces a 1080×1920 layout so their view
 * holders exist. Results come from the shadow activities. Two tests rebuild an activity, once
 * through saved state passed through a Parcel and once through recreate, to check that the user's
 * picks survive.
 */
package com.veldevel.sanlink.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldevel.lib.util.FileUtil;
import com.veldevel.sanlink.Gallery;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.common.account.login.LoginActivity;
import com.veldevel.sanlink.app.common.file.FileSystemActivity;
import com.veldevel.sanlink.app.common.file.FileSystemAdapter;
import com.veldevel.sanlink.app.common.picture.PictureActivity;
import com.veldevel.sanlink.app.common.picture.browse.PictureBrowseActivity;
import com.veldevel.sanlink.app.common.picture.detail.PictureDetailActivity;
import com.veldevel.sanlink.entity.ScreenShot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Jobs 6 and 7 of the common part: browse the phone's files and pick one, then pick, browse and
 * view the gallery's pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesAndPicturesJobsTest extends CommonJobsBase {

    @Test
    public void browseFilesAndPickOne() throws Exception {
        // Storage is marked mounted before the app starts and before any file is made under the SD
        // path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginActivity login = startApp();
        File docs = new File(FileUtil.getSDPath(), "Docs");
        // mkdirs returns false when the folder already exists, so the test needs a fresh Docs
        // folder.
        assertTrue(docs.mkdirs());
        assertTrue(new File(docs, "empty.txt").createNewFile());
        File report = new File(docs, "Report.txt");
        FileOutputStream out = new FileOutputStream(report);
        out.write("the report".getBytes());
        out.close();

        // Request code 3; the result is read from the file screen's shadow, not delivered to
        // login.
        FileSystemActivity.startActivityForResult(login, 3);
        FileSystemActivity files = launch(FileSystemActivity.class);
        RecyclerView recycler = (RecyclerView) files.findViewById(R.id.file_system_recycler);
        // The adapter's list holds File objects, so the row of Docs is found with indexOf.
        clickItem(recycler, ((FileSystemAdapter) recycler.getAdapter()).getList().indexOf(docs));
        // Inside Docs the expected order is empty.txt then Report.txt, which is not plain String
        // order, where "R" sorts before "e".
        assertEquals(Arrays.asList(new File(docs, "empty.txt"), report), ((FileSystemAdapter) recycler.getAdapter()).getList());

        // Picking an empty file only shows a toast; the screen stays open.
        clickItem(recycler, 0);
        assertEquals(files.getString(R.string.qh_the_file_is_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(files.isFinishing());
        // Back inside a folder goes up to its parent instead of closing the screen.
        files.onBackPressed();
        assertTrue(((FileSystemAdapter) recycler.getAdapter()).getList().contains(docs));
        clickItem(recycler, ((FileSystemAdapter) recycler.getAdapter()).getList().indexOf(docs));
        // Row 1 is Report.txt; picking it finishes with RESULT_OK and its path under "path".
        clickItem(recycler, 1);
        assertTrue(files.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
        assertEquals(report.getPath(), shadowOf(files).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void pickBrowseAndViewPictures() throws Exception {
        // The picker leaves out icon.png, so its three rows are a.jpg, b.jpg and one more row at
        // position 0, which opens the camera in the photo test below.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(
                new Object[]{1, "/sdcard/DCIM/a.jpg", "a.jpg", 20000L},
                // a small image that the picker leaves out
                new Object[]{2, "/sdcard/DCIM/icon.png", "icon.png", 900L},
                new Object[]{3, "/sdcard/DCIM/b.jpg", "b.jpg", 30000L}));
        LoginActivity login = startApp();
        PictureActivity.startActivityForResult(login, null, 1, 4);
        PictureActivity pictures = launch(PictureActivity.class);
        RecyclerView recycler = (RecyclerView) pictures.findViewById(R.id.picture_recycler);
        assertEquals(3, recycler.getAdapter().getItemCount());

        item(recycler, 1).findViewById(R.id.item_picture_select_iv).performClick();
        // The label reads selected/allowed, then two spaces and the finish text; 1/1 means the
        // limit is one picture.
        assertEquals("1/1  " + pictures.getString(R.string.qh_finish), text(pictures, R.id.picture_finish_tv));
        View second = item(recycler, 2).findViewById(R.id.item_picture_select_iv);
        second.performClick();
        // With the limit reached, a second selection is refused and the icon stays unselected.
        assertFalse(second.isSelected());

        // Clicking the row itself, not its select icon, opens the browser at b.jpg, shown as the
        // 2nd of 2 pictures.
        clickItem(recycler, 2);
        PictureBrowseActivity browse = launch(PictureBrowseActivity.class);
        assertEquals("2/2", text(browse, R.id.picture_browse_count_tv));
        assertEquals("/sdcard/DCIM/b.jpg", browse.getObject());

        // Finishing returns only the selected path under "select_list", not the browsed one.
        click(pictures, R.id.picture_finish_tv);
        assertEquals(Activity.RESULT_OK, shadowOf(pictures).getResultCode());
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg"),
                shadowOf(pictures).getResultIntent().getStringArrayListExtra("select_list"));

        ArrayList<ScreenShot> shots = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            ScreenShot shot = new ScreenShot();
            shot.setFilePath("/sdcard/DCIM/" + name);
            shots.add(shot);
        }
        // The detail screen gets both shots and opens the pager at index 1.
        PictureDetailActivity.startActivity(login, shots, 1);
        PictureDetailActivity detail = launch(PictureDetailActivity.class);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) detail.findViewById(R.id.photo_viewpager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /** The browsed pictures are still there when the app's process was ended meanwhile. */
    @Test
    public void browsePicturesAfterTheProcessEnded() throws Exception {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(
                new Object[]{1, "/sdcard/DCIM/a.jpg", "a.jpg", 20000L},
                new Object[]{3, "/sdcard/DCIM/b.jpg", "b.jpg", 30000L}));
        LoginActivity login = startApp();
        PictureActivity.startActivityForResult(login, null, 1, 4);
        // Row 2 is b.jpg, since row 0 is the camera entry.
        clickItem((RecyclerView) launch(PictureActivity.class).findViewById(R.id.picture_recycler), 2);
        Intent intent = started(PictureBrowseActivity.class);
        Bundle saved = new Bundle();
        // State is saved, then the screen is destroyed, much as when the process is ended.
        Robolectric.buildActivity(PictureBrowseActivity.class, intent).setup().saveInstanceState(saved).pause().stop().destroy();
        // Writing the Bundle to a Parcel and reading it back keeps only what survives parceling,
        // as after a real process end.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);

        // The screen is rebuilt with the same intent and the restored bundle, and must still show
        // b.jpg as 2 of 2.
        PictureBrowseActivity browse = Robolectric.buildActivity(PictureBrowseActivity.class, intent)
                .setup(parcel.readBundle(getClass().getClassLoader())).get();
        assertEquals("2/2", text(browse, R.id.picture_browse_count_tv));
        click(browse, R.id.picture_browse_save_tv);
        assertEquals("/sdcard/DCIM/b.jpg", browse.getObject());
    }

    /**
     * A photo taken from the picker comes back when the picker was built anew meanwhile (the
     * camera turns the phone).
     */
    @Test
    public void takeAPhotoWhileThePickerIsRebuilt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(
                new Object[]{1, "/sdcard/DCIM/a.jpg", "a.jpg", 20000L}));
        LoginActivity login = startApp();
        PictureActivity.startActivityForResult(login, null, 1, 4);
        ActivityController<PictureActivity> picker =
                Robolectric.buildActivity(PictureActivity.class, started(PictureActivity.class)).setup();
        // Row 0 starts the camera for a result rather than selecting a picture.
        clickItem((RecyclerView) picker.get().findViewById(R.id.picture_recycler), 0);
        Intent camera = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // Recreate runs between starting the camera and its reply, as a turned phone would. The
        // result carries no data, so the path returned must be one the picker kept across the
        // rebuild.
        picker.recreate();
        shadowOf(picker.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(picker.get().isFinishing());
        ArrayList<String> photo = shadowOf(picker.get()).getResultIntent().getStringArrayListExtra("select_list");
        assertEquals(1, photo.size());
        assertNotNull("the photo's path", photo.get(0));
        assertTrue(photo.get(0).endsWith(".jpg"));
    }

    /**
     * Without measure and layout the RecyclerView binds no rows, and
     * findViewHolderForAdapterPosition returns null. The 1920 height leaves room for the rows the
     * tests use.
     */
    private static View item(RecyclerView recycler, int position) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Asserts the row has a click listener, since performClick returns false otherwise.
     */
    private static void clickItem(RecyclerView recycler, int position) {
        assertTrue(item(recycler, position).performClick());
    }
}
