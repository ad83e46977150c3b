/*
 * Builds the message tab in four steps. initView finds the views, initData creates the
 * SessionPresenter, the session adapter and the child FriendFragment, initListener wires the
 * clicks, and initReceiver subscribes to two local chat and notice broadcasts. The session list is
 * requested from the presenter on resume, whenever the fragment is shown again and on each of
 * those broadcasts, and it arrives through setAdapter. The two tabs are a RecyclerView and a
 * container swapped by visibility, so neither is torn down when switching.
 */
package com.veldevel.sanlink.app.main.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.util.DateUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.app.main.message.friend.FriendFragment;
import com.veldevel.sanlink.app.main.message.search.SearchActivity;
import com.veldevel.sanlink.app.main.message.session.ISessionView;
import com.veldevel.sanlink.app.main.message.session.SessionPresenter;
import com.veldevel.sanlink.entity.GroupChatInfo;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.view.MessageMoreManager;
import com.veldevel.sanlink.view.NineImageView;

import java.util.Date;
import java.util.List;

/**
 * The message tab of the main screen: the list of sessions (friends, groups, notices, the
 * assistant, people nearby) and, on its second tab, the contacts (FriendFragment). The "+" opens
 * the pop-up to start a group chat, add a friend or scan.
 */
public class MessageFragment extends BaseFragment implements ISessionView, View.OnClickListener {

    private TextView mSessionTabTv;
    private TextView mFriendTabTv;
    private ImageView mMoreIv;
    private ImageView mSearchIv;
    private RecyclerView mSessionRv;
    private View mFriendLayout;

    private SessionAdapter mAdapter;
    private SessionPresenter mPresenter;
    private MessageMoreManager mMoreManager;
    private FriendFragment mFriendFragment;

    /**
     * Leaves opening a session to the presenter; the adapter hands over the tapped Session.
     */
    private BaseAdapter.OnItemClickListener<Session> mItemClickListener = new BaseAdapter.OnItemClickListener<Session>() {
        @Override
        public void onItemClick(View view, int position, Session session) {
            mPresenter.openSession(session);
        }
    };

    /**
     * Any chat or notice update triggers a request for the whole session list rather than a change
     * to one row.
     */
    private BroadcastReceiver mSessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPresenter.sessionListRequest();
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        mSessionTabTv = (TextView) view.findViewById(R.id.message_session_tab_tv);
        mFriendTabTv = (TextView) view.findViewById(R.id.message_friend_tab_tv);
        mMoreIv = (ImageView) view.findViewById(R.id.message_more_iv);
        mSearchIv = (ImageView) view.findViewById(R.id.message_search_iv);
        mSessionRv = (RecyclerView) view.findViewById(R.id.message_session_rv);
        mFriendLayout = view.findViewById(R.id.message_friend_layout);
        return view;
    }

    @Override
    protected void initData() {
        // The presenter is created here, and onResume, the receiver and the item listener all call
        // mPresenter.
        mPresenter = new SessionPresenter(getActivity(), this);
        // Starts with a null list; rows appear once the presenter calls setAdapter.
        mAdapter = new SessionAdapter(this, null);
        mAdapter.setOnItemClickListener(mItemClickListener);
        mSessionRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mSessionRv.setAdapter(mAdapter);
        mMoreManager = new MessageMoreManager(getActivity());
        mFriendFragment = new FriendFragment();
        // The contacts fragment is added only here. Switching tabs hides its container instead of
        // removing the fragment, so its state survives tab switches.
        getChildFragmentManager().beginTransaction().add(R.id.message_friend_layout, mFriendFragment).commit();
        // Shows the session tab first.
        showTab(true);
    }

    @Override
    protected void initListener() {
        mSessionTabTv.setOnClickListener(this);
        mFriendTabTv.setOnClickListener(this);
        mMoreIv.setOnClickListener(this);
        mSearchIv.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        // Registered with LocalBroadcastManager, so only broadcasts sent the same way inside the
        // app reach it; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qhcloud.qlink.chat.update");
        filter.addAction("com.qhcloud.qlink.notice.update");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mSessionReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so the list reflects changes made on other screens.
        mPresenter.sessionListRequest();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing a fragment does not resume it, so the list is also refreshed when it
        // becomes visible again.
        if (!hidden) {
            mPresenter.sessionListRequest();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in initReceiver, and dismisses the pop-up so it does not
        // stay open after the fragment is gone.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mSessionReceiver);
        mMoreManager.dismissPop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the two tabs, the more icon, and search, which opens
        // SearchActivity with TYPE_ALL.
        int id = v.getId();
        if (id == R.id.message_session_tab_tv) {
            showTab(true);
        } else if (id == R.id.message_friend_tab_tv) {
            showTab(false);
        } else if (id == R.id.message_more_iv) {
            // Shows the more pop-up anchored to the tapped icon, passing the icon's bottom edge.
            mMoreManager.showPop(v, v.getBottom());
        } else if (id == R.id.message_search_iv) {
            SearchActivity.startActivity(getActivity(), SearchActivity.TYPE_ALL);
        }
    }

    /**
     * Exactly one tab is selected and visible at a time: true shows the sessions, false the
     * contacts.
     */
    private void showTab(boolean session) {
        mSessionTabTv.setSelected(session);
        mFriendTabTv.setSelected(!session);
        mSessionRv.setVisibility(session ? View.VISIBLE : View.GONE);
        mFriendLayout.setVisibility(session ? View.GONE : View.VISIBLE);
    }

    /**
     * ISessionView callback through which the presenter delivers the session list; the adapter
     * takes it as its new list.
     */
    @Override
    public void setAdapter(List<Session> list) {
        mAdapter.setList(list);
    }

    /**
     * Static, so it holds no hidden reference to the fragment. The fragment reaches it only as
     * mObject, which is passed to every NineImageView call.
     */
    private static class SessionAdapter extends BaseAdapter<Session> {

        private final Object mObject;

        SessionAdapter(Object object, List<Session> list) {
            super(list);
            mObject = object;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SessionViewHolder(createView(parent, R.layout.item_session));
        }

        /**
         * Every room branch sets both the avatar and the name, and every indicator below sets its
         * visibility both ways, so a recycled holder never keeps another session's values.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SessionViewHolder viewHolder = (SessionViewHolder) holder;
            Session session = mList.get(position);
            String content = session.getDesc();
            // The room type picks the avatar and the title. The description is shown unless a
            // draft overrides it further down.
            switch (session.getRoomType()) {
                case Session.ROOM_TYPE_SINGLE: {
                    UserInfo userInfo = session.getUserInfo();
                    if (userInfo != null) {
                        viewHolder.avatarIv.setId(mObject, userInfo.getUid(), userInfo.getAvatarId());
                        // A remark set for the friend wins; an empty or null remark falls back to
                        // the nickname.
                        String name = userInfo.getRemark();
                        viewHolder.nameTv.setText(TextUtils.isEmpty(name) ? userInfo.getNickname() : name);
                    } else {
                        viewHolder.avatarIv.setResId(mObject, R.mipmap.icon_default_avatar);
                        viewHolder.nameTv.setText(R.string.qh_unknown);
                    }
                    break;
                }
                case Session.ROOM_TYPE_GROUP:
                // Group and company rooms are shown the same way.
                case Session.ROOM_TYPE_COMPANY: {
                    GroupChatInfo groupChatInfo = session.getGroupChatInfo();
                    if (groupChatInfo != null) {
                        viewHolder.avatarIv.setList(mObject, groupChatInfo.getAvatar());
                        String name = groupChatInfo.getName();
                        // A name that is empty or only whitespace, such as three spaces, is
                        // replaced by the temporary name.
                        viewHolder.nameTv.setText(TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())
                                ? groupChatInfo.getTempName() : name);
                    } else {
                        viewHolder.avatarIv.setResId(mObject, R.mipmap.icon_chat_group);
                        viewHolder.nameTv.setText(R.string.qh_unknown);
                    }
                    break;
                }
                case Session.ROOM_TYPE_XIAODU:
                    viewHolder.avatarIv.setResId(mObject, R.mipmap.icon_xiaodu);
                    viewHolder.nameTv.setText(R.string.qh_xiaodu);
                    break;
                case Session.ROOM_TYPE_ZHIYIN:
                    viewHolder.avatarIv.setResId(mObject, R.mipmap.icon_zhiyin);
                    viewHolder.nameTv.setText(R.string.qh_zhiyin);
                    break;
                case Session.ROOM_TYPE_NEAR:
                    viewHolder.avatarIv.setResId(mObject, R.mipmap.icon_near);
                    viewHolder.nameTv.setText(R.string.qh_near);
                    break;
                // Any other room type is shown as the new-friend row.
                default:
                    viewHolder.avatarIv.setResId(mObject, R.mipmap.icon_chat_add_friend);
                    viewHolder.nameTv.setText(R.string.qh_new_friend);
                    break;
            }
            // A non-empty draft replaces the description, with the draft label in front.
            if (!TextUtils.isEmpty(session.getDrafts())) {
                content = mContext.getString(R.string.qh_draft) + session.getDrafts();
            }
            viewHolder.contentTv.setText(content);
            // Shows the update time as a date in the FORMATYMD pattern; 0 or a negative value
            // clears the field.
            viewHolder.dateTv.setText(session.getUpdateDate() > 0
                    ? DateUtil.formatDate(DateUtil.FORMATYMD, new Date(session.getUpdateDate())) : "");
            viewHolder.remindTv.setVisibility(session.isRemind() ? View.VISIBLE : View.GONE);
            viewHolder.updateView.setVisibility(session.isHasAlarmMsg() ? View.VISIBLE : View.GONE);
            viewHolder.muteIv.setVisibility(session.isMuteNotification() ? View.VISIBLE : View.GONE);
            // Unread badge: 0 or less hides it, 1 to 99 show the number (5 gives "5"), and
            // anything above 99, such as 120, shows "...".
            int count = session.getUnReadCount();
            viewHolder.countTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            viewHolder.countTv.setText(count > 99 ? "..." : String.valueOf(count));
        }

        private class SessionViewHolder extends RecyclerView.ViewHolder {
            NineImageView avatarIv;
            View updateView;
            TextView nameTv;
            TextView remindTv;
            TextView contentTv;
            TextView dateTv;
            TextView countTv;
            ImageView muteIv;

            SessionViewHolder(View view) {
                super(view);
                avatarIv = (NineImageView) view.findViewById(R.id.item_session_iv);
                updateView = view.findViewById(R.id.item_session_update);
                nameTv = (TextView) view.findViewById(R.id.item_session_name_tv);
                remindTv = (TextView) view.findViewById(R.id.item_session_remind_tv);
                contentTv = (TextView) view.findViewById(R.id.item_session_content_tv);
                dateTv = (TextView) view.findViewById(R.id.item_session_date_tv);
                countTv = (TextView) view.findViewById(R.id.item_session_count_tv);
                muteIv = (ImageView) view.findViewById(R.id.item_session_mute_iv);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The layout position can be −1 or past the end while the list is
                        // changing, so the range check keeps mList.get from failing.
                        int position = getLayoutPosition();
                        if (mListener != null && position >= 0 && position < mList.size()) {
                            mListener.onItemClick(v, position, mList.get(position));
                        }
                    }
                });
            }
        }
    }
}
