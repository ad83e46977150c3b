/*
 * Backs a friend-picker screen. On construction it loads candidates chosen by the view's type,
 * sorts them and hands them to the view along with a preselected default list. It then filters
 * them on search and, on confirm, sends the selection by type: open a one-to-one chat, create a
 * group, add or remove members, or relay a message. Each group request stores its selection under
 * a sequence number and sends it. The matching response method later reads the selection back from
 * mSeqMap by that number, separates users the server reported as failed, writes the result through
 * ISelectFriend and broadcasts a request for fresh group info.
 */
package com.veldevel.sanlink.app.main.message.friend.select;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.veldevel.lib.util.Log;
import com.veldevel.net.CreateGroupStatus;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.app.main.message.friend.FriendPresenter;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.Zhiyin;
import com.veldevel.sanlink.entity.ZhiyinResult;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.model.SelectFriendImp;
import com.veldevel.sanlink.manager.model.biz.ISelectFriend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 选择好友
 */
public class SelectFriendPresenter extends BasePresenter{
	
	/**
	 * Set only by the two-argument constructor; it supplies type, group id, default user and chat
	 * to relay, and receives every result through setAdapter, onSuccess or onFailed.
	 */
	private ISelectFriendView mISelectFriendView;
	private ISelectFriend mISelectFriend;
	/**
	 * Full candidate list built once in init; searchFriend only reads it.
	 */
	private List<UserInfo> mList;
	/**
	 * Stays null for type 3 and 4, and for type 1 when the view supplies no default user.
	 */
	private List<UserInfo> mDefaultList;//默认在群里的列表，单聊则为对方
	/**
	 * Reused buffer of search hits, created on the first non-empty query and cleared before each
	 * one.
	 */
	private List<UserInfo> mSelectList;//查询的列表
	private static final String TAG = "SelectFriendPresenter";
	
	/**
	 * Only calls the base constructor; the view, model and lists stay unset and init is not run.
	 */
	public SelectFriendPresenter(Context context){
		super(context);
	}
	
	public SelectFriendPresenter(Context context, ISelectFriendView iSelectFriendView) {
		this(context);
		mISelectFriend = new SelectFriendImp(context);
		mISelectFriendView = iSelectFriendView;
		// Runs last because it reads the view and queries the model assigned just above.
		init();
	}
	
	private void init(){
		int groupId = mISelectFriendView.getGroupId();
		int type = mISelectFriendView.getType();
		
		// type: 1 单聊, 2 群聊加人, 3 踢人, 4 转发
		if (type == 1 ||
				type == 2){
			// Friends for types 1 and 2; type 4 uses queryAllFriend, and every other type, such as
			// 3, uses the members of groupId.
			mList = mISelectFriend.queryFriend();
		}else if (type == 4){
			mList = mISelectFriend.queryAllFriend();
		}else {
			mList = mISelectFriend.queryGroupMember(groupId);
		}
		// For adding to a group the default list is all current members; for type 1 it is the one
		// user the view supplies.
		if (type == 2) {
			mDefaultList = mISelectFriend.queryGroupMember(groupId);//群聊
		}else if (type == 1){
			UserInfo userInfo = mISelectFriendView.getDefaultUserInfo();//单聊
			if (userInfo != null) {
				if (mDefaultList == null) {
					mDefaultList = new ArrayList<>();
				}
				mDefaultList.add(userInfo);
			}
		}
		
		if (mList != null) {
			try {
				// Uses the friend screen's comparator; an IllegalArgumentException from the sort
				// is only printed and the list is still passed to the view.
				Collections.sort(mList, new FriendPresenter.ComparatorFriend());
			}catch (IllegalArgumentException e){
				ThrowableExtension.printStackTrace(e);
			}
		}
		// Called even when mList is null.
		mISelectFriendView.setAdapter(mList, mDefaultList);
	}
	
	public List<UserInfo> getAllList(){
		return mList;
	}
	
	/**
	 * Keeps users whose remark, nickname or phone number contains the query. Example: query "li"
	 * matches nickname "Lily" outside type 4, but not in type 4, where case is kept.
	 */
	public void searchFriend(String content) {

		// A null or empty query shows the full list again instead of filtering.
		if (TextUtils.isEmpty(content)) {
			mISelectFriendView.setAdapter(mList, mDefaultList);
			return;
		}
		
		if (mSelectList == null) {
			mSelectList = new ArrayList<>();
		}
		mSelectList.clear();

		// Outside type 4 the query and the stored names are both lowercased before contains().
		// In type 4 the match stays case-sensitive.
		boolean ignoreCase = mISelectFriendView.getType() != 4;
		if (ignoreCase) {
			content = content.toLowerCase();
		}

		// With no list the method returns before setAdapter, so the view keeps what it last
		// showed.
		if (mList == null)
			return;

		for (UserInfo user : mList) {
			String name = user.getRemark();
			String nickName = user.getNickname();
			String tel = user.getTel();
			if (ignoreCase) {
				if (name != null) name = name.toLowerCase();
				if (nickName != null) nickName = nickName.toLowerCase();
			}
			if ((name != null && name.contains(content))
					|| (nickName != null && nickName.contains(content))
					|| (tel != null && tel.contains(content))) {
				mSelectList.add(user);

			}
		}

		// The default list is passed unchanged alongside the hits.
		mISelectFriendView.setAdapter(mSelectList, mDefaultList);
	}
	
	/**
	 * 确定
	 */
	public void confirm(List<UserInfo> selectList){
		//未选择好友
		if (selectList == null || selectList.isEmpty()) {
			mISelectFriendView.onFailed(R.string.qh_please_choose_your_friends);
			return;
		}
		// Types outside 1 to 4 fall through every branch and do nothing.
		int type = mISelectFriendView.getType();
		if (type == 1) {//创建群组
			// Exactly one friend in type 1 opens a chat with that uid instead of creating a group;
			// two or more go to createGroupRequest.
			if (selectList.size() == 1){//单聊，跳转界面
				UserInfo userInfo = selectList.get(0);
				ChatActivity.startActivity(mContext, userInfo.getUid(), 1);
				mISelectFriendView.onSuccess();
				return;
			}
			createGroupRequest(selectList);
		}else if (type == 2){//群里添加人
			addMemberToGroupRequest(selectList);
		}else if (type == 3) { // 踢人
			delMemberToGroupRequest(selectList);
		}else if (type == 4){//转发
			relayChat(selectList);
		}
	}
	
	/**
	 * 创建群聊请求
	 */
	public void createGroupRequest(List<UserInfo> selectList){
		if (selectList == null || selectList.isEmpty()) {
			mISelectFriendView.onFailed(R.string.qh_please_choose_your_friends);
			return;
		}
		//将自己也添加至列表
		selectList.add(mISelectFriend.queryByUid(Constant.UID));
		// createGroupResponse reads this list back from mSeqMap under seq; when sending fails the
		// key is removed, so a late response with that seq is ignored.
		long seq = getSeq(selectList);
		int result = mISelectFriend.createGroupRequest(selectList, seq);
		if (result != 0) {
			removeKey(seq);
			mISelectFriendView.onFailed(ErrorMsgManager.getString(mContext, result));
		}
	}
	
	/**
	 * 创建群聊反馈
	 */
	public void createGroupResponse(int error, Object object, long seq){
		// Responses arriving while the screen is finishing, or carrying an unknown seq, are
		// dropped.
		if (isFinishing())
			return;
		
		if (!containKey(seq))
			return;
		if (error != 0) {
			mISelectFriendView.onFailed(ErrorMsgManager.getString(mContext, error));
			return;
		}
		Object obj = mSeqMap.get(seq);
		List<UserInfo> selectList = null;
		if (obj instanceof List) {
			selectList = (List<UserInfo>) obj;
		}
		
		CreateGroupStatus status = null;
		if (object instanceof CreateGroupStatus) {
			status = (CreateGroupStatus) object;
		}
		if (selectList == null || status == null) {
			mISelectFriendView.onFailed(R.string.qh_failed);
			return;
		}
		int groupId = status.getGroupId();
		List<UserInfo> failList = new ArrayList<>();
		List<Integer> failUids = status.getFailList();
		// Users the server reports as failed move from selectList to failList; i steps back after
		// each removal so the element shifted into slot i is still checked. Example: selection
		// uids [5, 7, 9] with failures [7] leaves [5, 9] and fails [7].
		if (failUids != null && !failUids.isEmpty()) {
			for (int i = 0; i < selectList.size(); i++) {
				UserInfo userInfo = selectList.get(i);
				for (Integer uid : failUids) {
					if (userInfo.getUid() == uid) {
						selectList.remove(i);
						i--;
						failList.add(userInfo);
						break;
					}
				}
			}
		}
		// jumpChatActivity later reads the group id back from the view.
		mISelectFriendView.setGroupId(groupId);
		// Successful members are written with code 1 and failed ones separately with code 5; each
		// successful write sends its own group info broadcast under a fresh seq.
		boolean update = mISelectFriend.updateGroupResponse(selectList, groupId, 1);
		if (update) {//数据更新成功，更新view
			List<Integer> list = new ArrayList<>();
			list.add(groupId);
			BroadcastManager.getGroupInfoRequest(mContext, list, getSeq());//获取群成员数据
		}else {
			mISelectFriendView.onFailed(R.string.qh_failed);
		}

		if (!failList.isEmpty()) {
			boolean failUpdate = mISelectFriend.updateGroupResponse(failList, groupId, 5);
			if (failUpdate) {//数据更新成功，更新view
				List<Integer> list = new ArrayList<>();
				list.add(groupId);
				BroadcastManager.getGroupInfoRequest(mContext, list, getSeq());//获取群成员数据
			}
		}
	}
	
	/**
	 * 群里添加人
	 */
	public void addMemberToGroupRequest(List<UserInfo> selectList){
		if (selectList == null || selectList.isEmpty()) {
			mISelectFriendView.onFailed(R.string.qh_please_choose_your_friends);
			return;
		}
		// Same send pattern as group creation, but the current user is not added and the target
		// group comes from the view.
		long seq = getSeq(selectList);
		int groupId = mISelectFriendView.getGroupId();
		int result = mISelectFriend.addMemberToGroupRequest(groupId, selectList, seq);
		if (result != 0) {
			removeKey(seq);
			mISelectFriendView.onFailed(ErrorMsgManager.getString(mContext, result));
		}
		Log.i(TAG, "addMemberToGroupRequest, result=" + result + ",seq=" + seq);
	}
	
	/**
	 * 群里添加人
	 */
	public void addMemberToGroupResponse(int error, Object object, long seq){
		if (isFinishing())
			return;
		
		if (!containKey(seq))
			return;
		
		if (error != 0) {
			mISelectFriendView.onFailed(ErrorMsgManager.getString(mContext, error));
			return;
		}
		Object obj = mSeqMap.get(seq);
		List<UserInfo> selectList = null;
		if (obj instanceof List) {
			selectList = (List<UserInfo>) obj;
		}
		
		// Here the payload is a plain list of failed uids; if it is missing or not a List, every
		// selected user is treated as added.
		List<Integer> status = null;
		if (object instanceof List) {
			status = (List<Integer>) object;
		}
		
		if (selectList == null) {
			mISelectFriendView.onFailed(R.string.qh_not_empty);
			return;
		}
		List<UserInfo> failList = new ArrayList<>();
		if (status != null && !status.isEmpty()) {
			for (int i = 0; i < selectList.size(); i++) {
				UserInfo userInfo = selectList.get(i);
				for (Integer uid : status) {
					if (userInfo.getUid() == uid) {
						selectList.remove(i);
						i--;
						failList.add(userInfo);
						break;
					}
				}
			}
		}

		int groupId = mISelectFriendView.getGroupId();
		// Unlike creation, a failed update here shows no error to the view.
		boolean update = mISelectFriend.updateGroupResponse(selectList, groupId, 2);
		if (update) {//数据更新成功，更新view
			List<Integer> list = new ArrayList<>();
			list.add(groupId);
			BroadcastManager.getGroupInfoRequest(mContext, list, getSeq());//获取群成员数据
		}

		if (!failList.isEmpty()) {
			boolean failUpdate = mISelectFriend.updateGroupResponse(failList, groupId, 5);
			if (failUpdate) {//数据更新成功，更新view
				List<Integer> list = new ArrayList<>();
				list.add(groupId);
				BroadcastManager.getGroupInfoRequest(mContext, list, getSeq());//获取群成员数据
			}
		}
	}
	
	/**
	 * 群里踢人
	 */
	public void delMemberToGroupRequest(List<UserInfo> selectList){
		if (selectList == null || selectList.isEmpty()) {
			mISelectFriendView.onFailed(R.string.qh_please_choose_your_friends);
			return;
		}
		long seq = getSeq(selectList);
		int groupId = mISelectFriendView.getGroupId();
		int result = mISelectFriend.delMemberToGroupRequest(groupId, selectList, seq);
		if (result != 0) {
			removeKey(seq);
			mISelectFriendView.onFailed(ErrorMsgManager.getString(mContext, result));
		}
		Log.i(TAG, "delMemberToGroupRequest, result=" + result + ",seq=" + seq);
	}
	
	/**
	 * 群里踢人
	 */
	public void delMemberToGroupResponse(int error, Object object, long seq){
		if (isFinishing())
			return;
		
		if (!containKey(seq))
			return;
		
		if (error != 0) {
			mISelectFriendView.onFailed(ErrorMsgManager.getString(mContext, error));
			return;
		}
		// Removal has no failure list: the whole stored selection is written with code 3.
		Object obj = mSeqMap.get(seq);
		List<UserInfo> selectList = null;
		if (obj instanceof List) {
			selectList = (List<UserInfo>) obj;
		}
		
		if (selectList == null) {
			mISelectFriendView.onFailed(R.string.qh_not_empty);
			return;
		}

		int groupId = mISelectFriendView.getGroupId();
		boolean update = mISelectFriend.updateGroupResponse(selectList, groupId, 3);
		if (update) {//数据更新成功，更新view
			List<Integer> list = new ArrayList<>();
			list.add(groupId);
			BroadcastManager.getGroupInfoRequest(mContext, list, getSeq());//获取群成员数据
		}
	}
	
	/**
	 * 还原到聊天界面
	 */
	public void jumpChatActivity(int error, long seq){
		// The seq is removed before acting, so a repeated call with the same seq does nothing.
		if (!containKey(seq))
			return;
		removeKey(seq);
		if (error != 0) {
			mISelectFriendView.onFailed(ErrorMsgManager.getString(mContext, error));
			return;
		}
		
		// Opens the group id the view currently holds, passing 2 where confirm's one-to-one path
		// passes 1.
		ChatActivity.startActivity(mContext, mISelectFriendView.getGroupId(), 2);
		mISelectFriendView.onSuccess();
	}
	
	/**
	 * 转发聊天信息
	 * @param list
	 */
	private void relayChat(List<UserInfo> list){
		
		if (list == null || list.isEmpty()) {
			mISelectFriendView.onFailed(R.string.qh_not_empty);
			return;
		}
		BaseChat baseChat = mISelectFriendView.getBaseChat();
		if (baseChat == null) {
			mISelectFriendView.onFailed(R.string.qh_failed_send);
			return;
		}
		// A type 99 chat carries JSON; only its first question and answer are kept, as plain text,
		// and the view's chat object is changed in place to type 0 before cloning. Example:
		// question "Q" and answer "A" become "FAQ:Q \n\nA".
		if (baseChat.getType() == 99) {//智音提问
			String data = baseChat.getData();
			Gson gson = new Gson();
			Zhiyin zhiyin = gson.fromJson(data, Zhiyin.class);
			if (zhiyin == null || zhiyin.getList() == null || zhiyin.getList().isEmpty()) {
				mISelectFriendView.onFailed(R.string.qh_failed_send);
				return;
			}
			ZhiyinResult result = zhiyin.getList().get(0);
			String content = String.format(Locale.getDefault(), "FAQ:%s \n\n%s", result.getQuestion(), result.getAnswer());
			baseChat.setType(0);
			baseChat.setData(content);
		}
		// Each recipient gets its own clone; null users and null clones are skipped, and the
		// screen still moves to MainActivity even if nothing was sent.
		for (UserInfo user : list) {
			if (user == null)
				continue;
			BaseChat clone = baseChat.clone();
			if (clone != null)
				BroadcastManager.relaySendMsgRequest(mContext, user.getUid(), clone);
		}
		MainActivity.startActivity(mContext);
		mISelectFriendView.onSuccess();
	}
	
}
