package com.veldevel.sanlink.app.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import com.veldevel.sanlink.app.common.file.FileSystemActivity;
import com.veldevel.sanlink.app.common.picture.PictureActivity;
import com.veldevel.sanlink.app.common.picture.browse.PictureBrowseActivity;
import com.veldevel.sanlink.app.main.message.chat.filedetail.FileDetailActivity;
import com.veldevel.sanlink.manager.MediaPlayerManager;
import com.veldevel.sanlink.entity.chat.FileChat;
import com.veldevel.sanlink.entity.chat.ImageChat;
import com.veldevel.sanlink.entity.chat.RecordChat;
import com.veldevel.sanlink.util.FileUtil;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.veldevel.net.ChatMessage;
import com.veldevel.net.GroupMember;
import com.veldevel.net.GroupQRCode;
import com.veldevel.net.JoinGroup;
import com.veldevel.net.UpdateGroupInfo;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.MessageJobsBase;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.app.main.message.chat.detail.ChatDetailActivity;
import com.veldevel.sanlink.app.main.message.chat.detail.groupqrcode.GroupQRCodeActivity;
import com.veldevel.sanlink.app.main.message.friend.detail.FriendDetailActivity;
import com.veldevel.sanlink.app.main.message.friend.group.GroupActivity;
import com.veldevel.sanlink.app.main.message.friend.select.SelectFriendActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.TextChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * Chat: a text to a friend is shown and stored (a new chat screen loads it, with its time); a group made of two
 * friends from the group pick opens its chat, where a text is shown too, and its details its QR code;
 * the groups list shows it, counted, and opens its chat;
 * a text to a friend who is signed out reaches him when he signs in; a friend's picture, voice
 * record and file (through the cloud's file store) and text reach the signed-in user at once, and
 * a voice without a file id is kept in her record folder; a
 * rename of her open group on another phone and a join by its QR code show in its chat at once,
 * and those made while she is signed out reach her session row and chat at her sign-in; in her
 * group's details she invites a friend through "+" and removes a member through "-", and her own
 * cell opens her profile without "More"; a one-to-one chat's details show no group rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends MessageJobsBase {
    private int alice;
    private int bob;
    private int carol;
    /** The rows of a group's details. */
    private static final int[] GROUP_ROWS = {R.id.chat_detail_group_name_layout, R.id.chat_detail_group_qrcode_layout,
            R.id.chat_detail_group_announcement_layout, R.id.chat_detail_group_nickname_layout,
            R.id.chat_detail_group_manager_layout};

    /** Sends the text from the chat screen and waits until the screen shows it. */
    static void send(final ChatActivity chat, final String text) throws Exception {
        ((TextView) chat.findViewById(R.id.chat_content_et)).setText(text);
        click(chat, R.id.chat_send_iv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(chat, text);
            }
        });
    }

    static boolean shows(ChatActivity chat, String text) {
        if (chat.getList() != null) {
            for (BaseChat c : chat.getList()) {
                if (c instanceof TextChat && text.equals(((TextChat) c).getText())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void textToFriendAndToNewGroup() throws Exception {
        String n = unique();
        MainActivity main = aliceWithTwoFriends(n);

        ChatActivity.startActivity(main, bob, 1);
        final ChatActivity toBob = launch(ChatActivity.class);
        send(toBob, "hello bob");
        int line = toBob.getList().size() - 1;
        String time = ((TextView) row((RecyclerView) toBob.findViewById(R.id.chat_refresh_rv), line, R.id.chat_date_tv)).getText().toString();
        // the one-to-one chat's details show none of a group's rows, nor its "all members"
        click(toBob, R.id.header_right_iv);
        final ChatDetailActivity single = launch(ChatDetailActivity.class);
        waitFor(() -> ((GridView) single.findViewById(R.id.chat_detail_friend_gv)).getAdapter() != null);
        for (int id : GROUP_ROWS) {
            assertEquals(View.GONE, single.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, single.findViewById(R.id.chat_detail_friend_tv).getVisibility());
        ChatActivity.startActivity(main, bob, 1);
        final ChatActivity again = launch(ChatActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(again, "hello bob");
            }
        });
        // the lines read back from the phone's store have their times: the sent line the one it had when it was sent,
        // the first row, whose time is always shown, its own
        RecyclerView rows = again.findViewById(R.id.chat_refresh_rv);
        assertEquals(time, ((TextView) row(rows, line, R.id.chat_date_tv)).getText().toString());
        TextView first = (TextView) row(rows, 0, R.id.chat_date_tv);
        assertTrue(first.getVisibility() == View.VISIBLE && first.length() > 0);

        SelectFriendActivity.startActivity(main, 0, SelectFriendActivity.TYPE_CREATE);
        ChatActivity group = groupOfBoth(launch(SelectFriendActivity.class));
        send(group, "hello group");

        // the group's details show its rows (she made it: its management too) and open its QR
        // code: the server's join code, with the day it ends
        click(group, R.id.header_right_iv);
        final ChatDetailActivity detail = launch(ChatDetailActivity.class);
        final android.content.Intent[] qrcode = new android.content.Intent[1];
        waitFor(() -> Arrays.stream(GROUP_ROWS).allMatch(id -> detail.findViewById(id).getVisibility() == View.VISIBLE)
                && detail.findViewById(R.id.chat_detail_group_qrcode_layout).performClick()
                && (qrcode[0] = JobsSupport.findStarted(app, GroupQRCodeActivity.class)) != null);
        final GroupQRCodeActivity code = Robolectric.buildActivity(GroupQRCodeActivity.class, qrcode[0]).setup().get();
        waitFor(() -> ((android.widget.ImageView) code.findViewById(R.id.group_qrcode_iv)).getDrawable() != null
                && ((TextView) code.findViewById(R.id.group_qrcode_tip_tv)).getText().length() > 0);

        // her groups list (its contacts row is never shown) has the group, then a line that counts it
        GroupActivity.startActivity(main);
        final RecyclerView groups = launch(GroupActivity.class).findViewById(R.id.group_refresh_rv);
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 2);
        assertEquals(main.getString(R.string.qh_group_count, 1), ((TextView) row(groups, 1, R.id.item_count_tv)).getText().toString());
        click(row(groups, 0));
        assertEquals(group.getRoomId(), launch(ChatActivity.class).getRoomId());
    }

    /** Alice signs in; bob and carol are her friends. */
    private MainActivity aliceWithTwoFriends(String n) throws Exception {
        bob = seedAccount("bob" + n, "136" + n + "00", "abc123");
        carol = seedAccount("carol" + n, "136" + n + "01", "abc123");
        MainActivity main = startSignedIn("alice" + n);
        befriend(bob, carol);
        return main;
    }

    /** In the group pick she picks her two friends; the new group's chat opens. */
    private ChatActivity groupOfBoth(SelectFriendActivity select) throws Exception {
        RecyclerView friends = select.findViewById(R.id.select_friend_rv);
        assertEquals(2, friends.getAdapter().getItemCount());
        click(row(friends, 0, R.id.item_select_friend_layout));
        click(row(friends, 1, R.id.item_select_friend_layout));
        shadowOf(app).clearNextStartedActivities();
        click(select, R.id.select_friend_confirm_tv);
        ChatActivity group = launch(ChatActivity.class);
        assertEquals(2, group.getRoomType());
        return group;
    }

    /** The messages tab's "+" makes a group of her two friends, and its chat opens, counting three. */
    private ChatActivity newGroupOfBoth(MainActivity main) throws Exception {
        click(main, R.id.tab_main_1);
        click(main, R.id.message_more_iv);
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_message_more_group_layout));
        final ChatActivity group = groupOfBoth(launch(SelectFriendActivity.class));
        waitFor(() -> "(3)".equals(text(group, R.id.chat_name_count_tv)));
        return group;
    }

    /**
     * In her group's details she invites her friend dave through the "+" cell and removes carol
     * through the "-" cell: each time the grid and the members the server gives bob's phone follow.
     */
    @Test
    public void ownerInvitesAndRemovesMembersInTheDetails() throws Exception {
        String n = unique();
        final int dave = seedAccount("dave" + n, "136" + n + "02", "abc123");
        final ChatActivity group = newGroupOfBoth(aliceWithTwoFriends(n));
        alice = Constant.UID;
        befriend(dave);
        click(group, R.id.header_right_iv);
        final GridView grid = launch(ChatDetailActivity.class).findViewById(R.id.chat_detail_friend_gv);

        // her own cell opens her profile, without the "More" that opens a friend's settings
        tap(grid, alice);
        final FriendDetailActivity self = launch(FriendDetailActivity.class);
        waitFor(() -> !text(self, R.id.friend_detail_account_tv).isEmpty()); // shown once laid out
        assertEquals(View.GONE, self.findViewById(R.id.friend_detail_send_tv).getVisibility());
        assertEquals(View.GONE, self.findViewById(R.id.header_right).getVisibility());

        tap(grid, "add");
        pick(launch(SelectFriendActivity.class), "dave" + n);
        waitFor(() -> cells(grid).equals(Arrays.asList(alice, bob, carol, dave, "add", "del")));
        assertEquals(new HashSet<>(Arrays.asList(alice, bob, carol, dave)), members(n, group.getRoomId()));
        tap(grid, "del");
        pick(launch(SelectFriendActivity.class), "carol" + n);
        waitFor(() -> cells(grid).equals(Arrays.asList(alice, bob, dave, "add", "del")));
        assertEquals(new HashSet<>(Arrays.asList(alice, bob, dave)), members(n, group.getRoomId()));
    }

    /** The details' grid: a member's uid, or the marker of the "+" or "-" cell. */
    private static List<Object> cells(GridView grid) {
        List<Object> cells = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            Object cell = grid.getAdapter().getItem(i);
            cells.add(cell instanceof UserInfo ? (Object) ((UserInfo) cell).getUid() : cell);
        }
        return cells;
    }

    /** Taps the grid's cell (a member's uid, "add" or "del") once it shows. */
    private static void tap(GridView grid, Object cell) throws Exception {
        waitFor(() -> cells(grid).contains(cell));
        int at = cells(grid).indexOf(cell);
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
    }

    /** Picks the one named and confirms. */
    private static void pick(SelectFriendActivity select, String name) {
        RecyclerView rows = select.findViewById(R.id.select_friend_rv);
        click(row(rows, position(rows, R.id.item_select_friend_name_tv, name), R.id.item_select_friend_layout));
        click(select, R.id.select_friend_confirm_tv);
    }

    /** The group's members (their uids) as the server gives them to bob's phone. */
    @SuppressWarnings("unchecked")
    private static Set<Integer> members(String n, int groupId) throws Exception {
        final NetApi api = NetApi.getInstance();
        final AtomicReference<Set<Integer>> uids = new AtomicReference<>();
        api.onOtherPhone("bob" + n, "abc123", (cmd, result, obj, seq) -> {
            if (cmd == 74) {
                uids.set(((List<GroupMember>) obj).stream().map(GroupMember::getMemberUid).collect(Collectors.toSet()));
            }
        }, () -> api.queryGroupMembers(groupId, 0));
        waitFor(() -> uids.get() != null);
        return uids.get();
    }

    /** On his phone bob renames the group "hikers" and asks for its QR code, which comes in the reference. */
    private static AtomicReference<GroupQRCode> bobRenames(String n, int groupId) {
        final NetApi api = NetApi.getInstance();
        final UpdateGroupInfo rename = new UpdateGroupInfo();
        rename.setGroupId(groupId);
        rename.setType(1);
        rename.setValue("hikers" + n);
        final AtomicReference<GroupQRCode> code = new AtomicReference<>();
        api.onOtherPhone("bob" + n, "abc123", (cmd, result, obj, seq) -> {
            if (cmd == 69) {
                code.set((GroupQRCode) obj);
            }
        }, () -> {
            api.updateGroupInfo(rename, 1);
            api.createGroupQRCode(groupId, 2);
        });
        return code;
    }

    /** Dave joins by the group's code on his phone. */
    private static void daveJoins(String n, GroupQRCode code) {
        final NetApi api = NetApi.getInstance();
        final JoinGroup join = new JoinGroup();
        join.setQrcode(code.getQrcode());
        join.setRemarks("dave" + n);
        api.onOtherPhone("dave" + n, "abc123", null, () -> api.joinGroupByQRCode(join, 3));
    }

    /** The group's chat shows its new name, bob's rename and dave's join, and counts four. */
    private static boolean renamedAndJoined(ChatActivity group, String n) {
        return ("hikers" + n).equals(text(group, R.id.chat_name_tv)) && "(4)".equals(text(group, R.id.chat_name_count_tv))
                && shows(group, group.getString(R.string.qh_update_group_name, "\"bob" + n + "\"", "\"hikers" + n + "\""))
                && shows(group, group.getString(R.string.qh_join_group_by_qrcode, "\"dave" + n + "\""));
    }

    /**
     * Her new group's chat is open when bob renames the group on his phone: its title and a line
     * show the new name at once; when dave joins by the group's QR code, a line says so and the
     * title counts him; his line, though he is no friend of hers, names him when the chat opens again.
     */
    @Test
    public void anotherPhonesRenameAndQRCodeJoinReachHerOpenGroupChat() throws Exception {
        String n = unique();
        seedAccount("dave" + n, "136" + n + "02", "abc123");
        final ChatActivity group = newGroupOfBoth(aliceWithTwoFriends(n));

        final AtomicReference<GroupQRCode> code = bobRenames(n, group.getRoomId());
        waitFor(() -> ("hikers" + n).equals(text(group, R.id.chat_name_tv)) && shows(group, group.getString(
                R.string.qh_update_group_name, "\"bob" + n + "\"", "\"hikers" + n + "\"")) && code.get() != null);

        daveJoins(n, code.get());
        waitFor(() -> renamedAndJoined(group, n));

        // dave, who is no friend of hers, writes; the group's chat opened again names him at his line
        final NetApi api = NetApi.getInstance();
        final byte[] hello = "hello from dave".getBytes();
        api.onOtherPhone("dave" + n, "abc123", null, () -> api.onSendMessage(group.getRoomId(), hello, hello.length, 0, 2, 0, "0", 0));
        waitFor(() -> shows(group, "hello from dave"));
        ChatActivity.startActivity(group, group.getRoomId(), 2);
        final ChatActivity again = launch(ChatActivity.class);
        waitFor(() -> shows(again, "hello from dave"));
        int at = again.getList().indexOf(again.getList().stream()
                .filter(c -> c instanceof TextChat && "hello from dave".equals(((TextChat) c).getText())).findFirst().get());
        assertEquals("dave" + n, ((TextView) row((RecyclerView) again.findViewById(R.id.chat_refresh_rv), at, R.id.chat_name_tv)).getText().toString());
    }

    /**
     * She signs out after making a group; bob renames it on his phone and dave joins by its QR
     * code. At her sign-in the group's session row has the new name, and its chat the name, bob's
     * rename and dave's join and counts four.
     */
    @Test
    public void renameAndQRCodeJoinWhileSheIsSignedOutReachHerAtSignIn() throws Exception {
        String n = unique();
        seedAccount("dave" + n, "136" + n + "02", "abc123");
        MainActivity main = aliceWithTwoFriends(n);
        final int group = newGroupOfBoth(main).getRoomId();
        signOut(main);

        final AtomicReference<GroupQRCode> code = bobRenames(n, group);
        waitFor(() -> code.get() != null);
        daveJoins(n, code.get());

        main = signIn("alice" + n);
        click(main, R.id.tab_main_1);
        final RecyclerView sessions = main.findViewById(R.id.message_session_rv);
        waitFor(() -> session(sessions, s -> s.getRoomId() == group) >= 0 && ("hikers" + n).equals(((TextView)
                row(sessions, session(sessions, s -> s.getRoomId() == group), R.id.item_session_name_tv)).getText().toString()));
        click(row(sessions, session(sessions, s -> s.getRoomId() == group)));
        final ChatActivity chat = launch(ChatActivity.class);
        assertEquals(group, chat.getRoomId());
        waitFor(() -> renamedAndJoined(chat, n));
    }

    /**
     * A friend's picture, voice record, file and text reach her sessions while she is signed in,
     * and each opens: she sends him a picture, a voice record and a file (up to the cloud's file
     * store) while he is away; on his phone he takes them and sends them back, then a text. His
     * session counts the four more unread at once; his chat shows the picture and the voice,
     * which were downloaded when they came, and the file, which his chat's file details download.
     */
    @Test
    public void friendsTextPictureVoiceAndFileReachHerAtOnce() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the phone's microphone and player: a record lasts two seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        String n = unique();
        bob = seedAccount("bob" + n, "137" + n + "01", "abc123");
        MainActivity main = startSignedIn("alice" + n);
        alice = Constant.UID;
        befriend(bob);
        File picture = new File(main.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File report = new File(main.getCacheDir(), "report.txt");
        Files.write(report.toPath(), "the quarterly report".getBytes());

        ChatActivity.startActivity(main, bob, 1);
        final ChatActivity chat = launch(ChatActivity.class);
        click(chat, R.id.chat_more_picture_iv);
        shadowOf(chat).receiveResult(started(PictureActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_list", new ArrayList<>(Arrays.asList(picture.getPath()))));
        click(chat, R.id.chat_more_file_iv);
        shadowOf(chat).receiveResult(started(FileSystemActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("path", report.getPath()));
        // hold the record button while the microphone fills the recorder's file, then let go
        click(chat, R.id.chat_audio_iv);
        View record = chat.findViewById(R.id.chat_more_detail_record_iv);
        record.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        record.layout(0, 0, 400, 400);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        JobsSupport.fillRecorder(app);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 200, 0));
        waitFor(() -> chat.getList() != null && chat.getList().stream().filter(c -> c.getState() == 2
                && (c instanceof ImageChat || c instanceof RecordChat || c instanceof FileChat)).count() == 3);

        // her sessions, with his: the unread that it counts
        click(main, R.id.tab_main_1);
        final RecyclerView sessions = main.findViewById(R.id.message_session_rv);
        waitFor(() -> session(sessions, bob) >= 0);
        final int unread = unread(sessions);

        // on his phone he takes what was kept for him, sends the picture, voice and file back, then a text
        final NetApi api = NetApi.getInstance();
        final List<ChatMessage> kept = keptFor("bob" + n, 24, 3);
        api.onOtherPhone("bob" + n, "abc123", null, () -> {
            for (ChatMessage m : kept) {
                api.onSendMessage(alice, m.getData(), m.getData().length, m.getType(), 1, 0, "0", 0);
            }
            byte[] text = "look what you sent".getBytes();
            api.onSendMessage(alice, text, text.length, 0, 1, 0, "0", 0);
        });

        // his session counts the four more at once, and opens his chat
        waitFor(() -> unread(sessions) == unread + 4);
        click(row(sessions, session(sessions, bob)));
        final ChatActivity received = launch(ChatActivity.class);
        assertEquals(bob, received.getRoomId());
        waitFor(() -> shows(received, "look what you sent") && received.getList().stream().filter(c -> c.getFromId() == bob)
                .filter(c -> c instanceof ImageChat || c instanceof RecordChat || c instanceof FileChat).count() == 3);
        RecyclerView rows = received.findViewById(R.id.chat_refresh_rv);
        // at the default size his text's row, scrolled to, is on the screen with its height
        int last = received.getList().size() - 1;
        while (!(received.getList().get(last) instanceof TextChat) || received.getList().get(last).getFromId() != bob) {
            last--;
        }
        rows.scrollToPosition(last);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(last);
        assertTrue(holder != null && JobsSupport.onScreen(holder.itemView));
        ImageChat image = null;
        RecordChat voice = null;
        FileChat file = null;
        for (BaseChat c : received.getList()) {
            if (c.getFromId() == bob) {
                image = c instanceof ImageChat ? (ImageChat) c : image;
                voice = c instanceof RecordChat ? (RecordChat) c : voice;
                file = c instanceof FileChat ? (FileChat) c : file;
            }
        }
        // the chat shows the picture, downloaded, and opens it in the browser
        final File shown = new File(image.getPath());
        int at = received.getList().indexOf(image);
        row(rows, at, R.id.chat_image_content_iv);
        waitFor(() -> shown.length() == picture.length());
        // the row as the list lays it out again, the picture in place
        click(row(rows, at, R.id.chat_image_content_iv));
        assertEquals(shown.getPath(), launch(PictureBrowseActivity.class).getObject());
        // the voice, downloaded when it came, plays
        final File heard = new File(voice.getPath());
        waitFor(() -> heard.length() > 0);
        assertEquals("#!AMR\nvoice", new String(Files.readAllBytes(heard.toPath())));
        click(row(rows, received.getList().indexOf(voice), R.id.chat_record_layout));
        assertTrue(MediaPlayerManager.getInstance().isPlaying());
        // the file's details download it, and it opens
        click(row(rows, received.getList().indexOf(file), R.id.chat_file_layout));
        FileDetailActivity detail = launch(FileDetailActivity.class);
        click(detail, R.id.file_detail_layout);
        waitFor(() -> detail.getString(R.string.qh_downloaded).equals(text(detail, R.id.file_detail_state_tv)));
        assertEquals("the quarterly report", new String(Files.readAllBytes(Paths.get(file.getPath()))));
        click(detail, R.id.file_detail_layout);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * A friend's voice that carries no file id, only its path on his phone, is kept in her
     * record folder under that file's name.
     */
    @Test
    public void friendsVoiceWithoutFileIdIsKeptInHerRecordFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String n = unique();
        bob = seedAccount("bob" + n, "137" + n + "01", "abc123");
        MainActivity main = startSignedIn("alice" + n);
        alice = Constant.UID;
        befriend(bob);
        final NetApi api = NetApi.getInstance();
        final byte[] voice = "{\"duration\":2000,\"path\":\"/storage/emulated/0/Android/data/com.veldevel.sanlink/cache/record/1700000000000.amr\"}"
                .getBytes();
        api.onOtherPhone("bob" + n, "abc123", null, () -> api.onSendMessage(alice, voice, voice.length, 1, 1, 0, "0", 0));
        ChatActivity.startActivity(main, bob, 1);
        final ChatActivity chat = launch(ChatActivity.class);
        waitFor(() -> chat.getList() != null && chat.getList().stream().anyMatch(c -> c instanceof RecordChat));
        RecordChat heard = (RecordChat) chat.getList().stream().filter(c -> c instanceof RecordChat).findFirst().get();
        assertEquals(new File(FileUtil.getRecordPath(app), "1700000000000.amr").getPath(), heard.getPath());
    }

    /** The unread count that the session with bob shows. */
    private int unread(RecyclerView sessions) {
        TextView count = (TextView) row(sessions, session(sessions, bob), R.id.item_session_count_tv);
        return count.getVisibility() == View.VISIBLE ? Integer.parseInt(count.getText().toString()) : 0;
    }

    /** The position of the session with the friend in the list, -1 while there is none. */
    private static int session(RecyclerView sessions, int friend) {
        return session(sessions, s -> s.getRoomId() == friend && s.getRoomType() == Session.ROOM_TYPE_SINGLE);
    }

    /** Bob and alice become friends on his phone, which is then signed in as alice. */
    private MainActivity friendsOnAlicesPhone(String n) throws Exception {
        alice = seedAccount("alice" + n, "137" + n + "00", "abc123");
        MainActivity main = startSignedIn("bob" + n);
        bob = Constant.UID;
        befriend(alice);
        main = signInAgain(main, "alice" + n);
        befriend(bob);
        return main;
    }

    /**
     * A text to a friend who is not signed in reaches his session list when he signs in again on
     * his phone, which knows the sender as a friend from before.
     */
    @Test
    public void textToAFriendAwayIsHandedOverAtHisSignIn() throws Exception {
        String n = unique();
        MainActivity main = friendsOnAlicesPhone(n);
        ChatActivity.startActivity(main, bob, 1);
        send(launch(ChatActivity.class), "while you were away");

        main = signInAgain(main, "bob" + n);
        click(main, R.id.tab_main_1);
        final RecyclerView sessions = main.findViewById(R.id.message_session_rv);
        waitFor(() -> session(sessions, s -> s.getRoomId() == alice) >= 0 && "while you were away".equals(((TextView)
                row(sessions, session(sessions, s -> s.getRoomId() == alice), R.id.item_session_content_tv)).getText().toString()));
    }
}
