package com.veldevel.sanlink.app.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.net.ChatMessage;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.AppJobsBase;
import com.veldevel.sanlink.JobsSupport;
import com.veldevel.sanlink.QHApplication;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.common.account.login.LoginActivity;
import com.veldevel.sanlink.app.main.life.robots.RobotsFragment;
import com.veldevel.sanlink.app.main.me.mysetting.MySettingActivity;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Helpers of the message part's job tests: the app's start up to the main screen of a signed-in
 * user, accounts on the stand-in server, and waiting for its answers.
 */
public abstract class MessageJobsBase extends AppJobsBase {

    /** Starts the app from the launcher, signs in as a new account and returns the main screen. */
    protected MainActivity startSignedIn(String account) throws Exception {
        app = (QHApplication) RuntimeEnvironment.getApplication();
        JobsSupport.startService(app, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        seedAccount(account, "139" + unique() + "00", "abc123");
        JobsSupport.signIn(JobsSupport.launchSplash(app), account, "abc123");
        return launch(MainActivity.class);
    }

    /** Signs out in the settings and, on a new start of the app, signs in as the account. */
    protected MainActivity signInAgain(MainActivity main, String account) throws Exception {
        signOut(main);
        return signIn(account);
    }

    /** Signs out in the settings: the sign-in screen shows. */
    protected void signOut(MainActivity main) throws Exception {
        main.startActivity(new Intent(main, MySettingActivity.class));
        click(launch(MySettingActivity.class), R.id.safe_exit);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.right_btn));
        started(LoginActivity.class);
    }

    /** On a new start of the app, signs in as the account. */
    protected MainActivity signIn(String account) throws Exception {
        JobsSupport.startService(app);
        JobsSupport.signIn(JobsSupport.launchSplash(app), account, "abc123");
        return launch(MainActivity.class);
    }

    /**
     * On the account's other phone (password abc123), the messages that the server kept for it and
     * hands over on the head, once there are as many as counted.
     */
    protected static List<ChatMessage> keptFor(String account, int head, int count) throws Exception {
        final NetApi api = NetApi.getInstance();
        final List<ChatMessage> kept = new CopyOnWriteArrayList<>();
        api.onOtherPhone(account, "abc123", (cmd, result, obj, seq) -> {
            if (cmd == head) {
                kept.add((ChatMessage) obj);
            }
        }, api::getOfflineMsg);
        waitFor(() -> kept.size() == count);
        return kept;
    }

    /** An account that exists on the server; returns its uid. */
    protected static int seedAccount(String account, String tel, String password) {
        return JobsSupport.seedAccount(account, tel, password);
    }

    /**
     * Makes the accounts friends of the signed-in user: she asks each, and each takes her request
     * on his phone (password abc123); a robot takes it itself.
     */
    protected void befriend(final int... uids) throws Exception {
        for (int uid : uids) {
            BroadcastManager.addBeFriendRequest(app, uid, uid);
        }
        final long[] asked = {System.currentTimeMillis()};
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the ones asked look for the requests again until they have taken them
                if (System.currentTimeMillis() - asked[0] > 500) {
                    asked[0] = System.currentTimeMillis();
                    for (int uid : uids) {
                        if (FriendDBManager.getInstance(app).queryByUid(uid, app) == null) {
                            JobsSupport.acceptRequests(String.valueOf(uid), "abc123");
                        }
                    }
                }
                for (int uid : uids) {
                    if (FriendDBManager.getInstance(app).queryByUid(uid, app) == null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** The main screen's robots page, the first page of the life tab. */
    protected static RobotsFragment robotsPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof RobotsFragment) {
                    return (RobotsFragment) c;
                }
            }
        }
        throw new AssertionError("no robots page");
    }

    /** The row at the position, after a layout pass of the list. */
    protected static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static View row(RecyclerView rv, int position, int id) {
        return row(rv, position).findViewById(id);
    }

    /** The list's rows without its header and footer. */
    protected static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A view of the list's row (counted after its header), built as the list builds it. */
    protected static View row(ListView list, int position, int id) {
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list).findViewById(id);
    }

    /** The position of the first session in the messages list that the test picks, -1 while there is none. */
    @SuppressWarnings("unchecked")
    protected static int session(RecyclerView sessions, Predicate<Session> which) {
        List<Session> list = sessions.getAdapter() == null ? null : ((BaseAdapter<Session>) sessions.getAdapter()).getList();
        for (int i = 0; list != null && i < list.size(); i++) {
            if (which.test(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The row whose text view of the given id shows the text, or -1. */
    protected static int position(RecyclerView rows, int id, String text) {
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getItemCount(); i++) {
            TextView view = (TextView) row(rows, i, id);
            if (view != null && view.getText().toString().endsWith(text)) {
                return i;
            }
        }
        return -1;
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
