package com.veldevel.sanlink.app.main.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.moreinstalled.RefreshListView;
import com.veldevel.sanlink.app.main.life.music.MusicActivity;
import com.veldevel.sanlink.app.main.life.ximalaya.XimalayaActivity;
import com.veldevel.sanlink.app.main.life.ximalaya.detail.XimalayaDetailActivity;
import com.veldevel.sanlink.app.main.life.ximalaya.detail.XimalayaDetailInfoActivity;
import com.veldevel.sanlink.app.main.life.ximalaya.more.XimalayaMoreActivity;
import com.veldevel.sanlink.app.main.robot.RobotJobsBase;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 5 of lifeC from the app's start: the audio catalogue (the Ximalaya stand-in serves its
 * catalogue.txt), an album's tracks and a category's further albums, and music played on the robot.
 * Their entries are not shown in this version, so the screens open with the intents the entries build.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioJobTest extends RobotJobsBase {
    private final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();
    @Rule
    public final TemporaryFolder robotMedia = new TemporaryFolder();

    /** The catalogue lists its categories' albums; an album shows its tracks; "more" pages a category. */
    @Test
    public void catalogueAlbumAndMore() throws Exception {
        startWithRobot();
        XimalayaActivity audio = open(XimalayaActivity.class, new Intent(main, XimalayaActivity.class));
        Dialog loading = ShadowDialog.getLatestDialog();
        RecyclerView grid = audio.getRecycleView();
        // four categories of four albums and the footer, in the categories' order
        waitFor(() -> grid.getAdapter().getItemCount() == 17);
        assertFalse(loading.isShowing());
        assertEquals(main.getString(R.string.keeper_listen_novel), text(row(grid, 0, R.id.tv_tag_name_item1)));
        assertEquals("Journey to the West", text(row(grid, 1, R.id.itemText)));
        assertEquals("Morning Jokes", text(row(grid, 5, R.id.itemText)));

        // the adapter gives an album's cover the id of its category's name
        click(row(grid, 1, R.string.keeper_listen_novel));
        XimalayaDetailActivity album = open(XimalayaDetailActivity.class, started(XimalayaDetailActivity.class));
        ListView tracks = (ListView) album.findViewById(R.id.lv_playList);
        // the first page of 15 of the album's 17 tracks
        waitFor(() -> rows(tracks) == 15);
        assertEquals("Chapter 1: The stone monkey is born", text(row(tracks, 0, R.id.tv_album_detail_info)));
        assertEquals("25:10", text(row(tracks, 0, R.id.tv_album_detail_time)));
        click(album, R.id.tv_more); // the album's long introduction has a "more" link to its details
        XimalayaDetailInfoActivity info = open(XimalayaDetailInfoActivity.class, started(XimalayaDetailInfoActivity.class));
        assertEquals("classic,myth", text(info.findViewById(R.id.album_tag)));

        click(row(grid, 0, R.id.tv_more_item1));
        XimalayaMoreActivity more = open(XimalayaMoreActivity.class, started(XimalayaMoreActivity.class));
        RefreshListView albums = (RefreshListView) more.findViewById(R.id.refreshlist_ximalaya);
        waitFor(() -> rows(albums) == 10);
        assertEquals("17" + main.getString(R.string.episode), text(row(albums, 0, R.id.tv_album_time)));
        scrollToEnd(albums);
        waitFor(() -> rows(albums) == 12);
        assertEquals("The Time Machine", text(row(albums, 11, R.id.tv_album_title)));
        pullDown(albums); // refreshed, the list starts again at its first page
        waitFor(() -> rows(albums) == 10);
        scrollToEnd(albums);
        waitFor(() -> rows(albums) == 12);
        assertEquals("The Time Machine", text(row(albums, 11, R.id.tv_album_title)));
    }

    /** The robot's songs are listed; a tapped song plays on the robot, whose status the screen then shows. */
    @Test
    public void musicPlaysOnTheRobot() throws Exception {
        MusicActivity music = openMusic();
        ListView songs = (ListView) music.findViewById(R.id.musicList);
        TextView name = (TextView) music.findViewById(R.id.music_name);
        tap(songs, 1);
        waitFor(() -> String.valueOf(robotHolds(1048833)).contains("\"index\":2"));
        // the robot plays it: the status the screen polls tells its name and how far it is
        waitFor(() -> "Spring.wav".equals(name.getText().toString()));
        SeekBar progress = (SeekBar) music.findViewById(R.id.play_seekbar);
        waitFor(() -> progress.getProgress() > 0);
    }

    /** "Previous" from the first song wraps round to the robot's last one. */
    @Test
    public void musicPreviousFromTheFirstSongPlaysTheLast() throws Exception {
        MusicActivity music = openMusic();
        click(music, R.id.previousBtn);
        waitFor(() -> String.valueOf(robotHolds(1048833)).contains("\"index\":3"));
    }

    /** Scrolled to its end, the catalogue lists its other four categories, in their order. */
    @Test
    public void catalogueScrolledToItsEndListsTheOtherCategories() throws Exception {
        startWithRobot();
        XimalayaActivity audio = open(XimalayaActivity.class, new Intent(main, XimalayaActivity.class));
        RecyclerView grid = audio.getRecycleView();
        waitFor(() -> grid.getAdapter().getItemCount() == 17);
        row(grid, 0); // laid out, then scrolled to its footer
        grid.scrollToPosition(16);
        waitFor(() -> grid.getAdapter().getItemCount() == 33);
        assertEquals(main.getString(R.string.keeper_history_1), text(row(grid, 16, R.id.tv_tag_name_item1)));
        assertEquals("Tales of the Dynasties", text(row(grid, 17, R.id.itemText)));
        assertEquals("Bedtime Stories", text(row(grid, 25, R.id.itemText)));
    }

    /** A track tapped after a second page plays on the robot with the album's loaded tracks. */
    @Test
    public void albumTrackPlaysOnTheRobotWithTheLoadedPages() throws Exception {
        startWithRobot();
        befriend(robot); // the album screen plays on the user's robots (friends of theirs)
        XimalayaDetailActivity album = openAlbum("30001");
        RefreshListView tracks = (RefreshListView) album.findViewById(R.id.lv_playList);
        waitFor(() -> rows(tracks) == 15);
        scrollToEnd(tracks);
        waitFor(() -> rows(tracks) == 17);
        assertEquals("Chapter 17: The monkey fights the bear", text(row(tracks, 16, R.id.tv_album_detail_info)));
        tap(tracks, 17);
        waitFor(() -> robotHolds(1049600) != null);
        String play = robotHolds(1049600);
        assertTrue(play, play.contains("\"albumId\":\"30001\"") && play.contains("\"pageSize\":30")
                && play.contains("\"currentPosition\":17"));
    }

    /** Scrolled past the robot's last page of songs, the list says there are no more and asks for none. */
    @Test
    public void musicListPastItsLastPageAsksNoMore() throws Exception {
        MusicActivity music = openMusic();
        ListView songs = (ListView) music.findViewById(R.id.musicList);
        songs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        songs.layout(0, 0, 1080, 1920);
        music.onScrollStateChanged(songs, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(main.getString(R.string.no_more), ShadowToast.getTextOfLatestToast());
    }

    private XimalayaDetailActivity openAlbum(String id) {
        return open(XimalayaDetailActivity.class, new Intent(main, XimalayaDetailActivity.class)
                .putExtra("albumId", id).putExtra("albumName", "Album").putExtra("albumInfo", "")
                .putExtra("albumTag", ""));
    }

    /** The music screen of a robot that holds three songs in its music folder, once it has listed them. */
    private MusicActivity openMusic() throws Exception {
        startWithRobot();
        System.setProperty("sanlink.robot.media", robotMedia.getRoot().getPath());
        File folder = robotMedia.newFolder(String.valueOf(robot), "music");
        song(new File(folder, "Autumn.wav"), 3); // listed by name
        song(new File(folder, "Spring.wav"), 4);
        song(new File(folder, "Summer.wav"), 5);
        Intent intent = new Intent(main, MusicActivity.class).putExtra("type", 0).putExtra("robot_name", "Robo")
                .putExtra("deviceinfo", CompanyRobotDBManager.getInstance(main).queryByRobotId(robot).getUserInfo());
        MusicActivity music = open(MusicActivity.class, intent);
        ListView songs = (ListView) music.findViewById(R.id.musicList);
        waitFor(() -> songs.getAdapter().getCount() == 3);
        assertEquals("Autumn", ((TextView) music.findViewById(R.id.music_name)).getText().toString());
        return music;
    }

    /** A WAV file of that many seconds of silence (8 kHz, 8 bits, mono), as the robot keeps its songs. */
    private static void song(File file, int seconds) throws Exception {
        ByteBuffer wav = ByteBuffer.allocate(44 + 8000 * seconds).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes("US-ASCII")).putInt(36 + 8000 * seconds).put("WAVEfmt ".getBytes("US-ASCII"))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes("US-ASCII")).putInt(8000 * seconds);
        Files.write(file.toPath(), wav.array());
    }

    /** The user taps the list's row at the position (its header counted). */
    private static void tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        assertTrue(list.performItemClick(row, position, list.getAdapter().getItemId(position)));
    }

    /** Opens the screen from the intent; it is closed after the test (its timers stop). */
    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The user pulls the list down from its top and lets go. */
    private static void pullDown(RefreshListView list) {
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, 1000, 0));
    }

    /** The user scrolls the list to its end (laid out tall enough to show it all) and lets go. */
    private static void scrollToEnd(RefreshListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
