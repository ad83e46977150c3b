/*
 * Stores and reads the current user's group-chat member rows in the group_chat_member table
 * through a shared DBHelper. Every query, update and delete except clean() is limited to rows
 * whose gcm_owner_id equals Constant.UID. Reads pass through parseGroupChatMemberByCursor, which
 * builds UserInfo objects, swaps in a friend's remark from FriendDBManager, then derives pinyin
 * and an index letter. Writes pass through wrapGroupChatMember, and update() decides between
 * insert and update by first looking up the (group, uid) pair. getInstance must be called before
 * parsing, because it sets the static FriendDBManager that the parser uses.
 */
package com.veldevel.sanlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Pinyin;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupChatMemberDBManager {

	private DBHelper mDBHelper = null;
	private static final String TAG = "GroupChatMemberDBManager";
	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a
	 * half-built instance.
	 */
	private static volatile GroupChatMemberDBManager mInstance = null;
	/**
	 * Static and reassigned on every getInstance call; parseGroupChatMemberByCursor reads it for
	 * friend lookups.
	 */
	private static FriendDBManager mFriendDBManager = null;

	/**
	 * Only the first call builds the instance, passing the application context, or null when
	 * context is null; later calls reuse that instance.
	 */
	public static GroupChatMemberDBManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (GroupChatMemberDBManager.class) {
				if (mInstance == null) {
					mInstance = new GroupChatMemberDBManager(
							context == null ? null : context.getApplicationContext());
				}
			}
		}
		// Runs on every call, not just the first, so the friend manager follows the most recent
		// context passed in.
		mFriendDBManager = FriendDBManager.getInstance(context);
		return mInstance;
	}

	private GroupChatMemberDBManager(Context context) {
		mDBHelper = DBHelper.getInstance(context);
	}

	/**
	 * Returns all of the owner's member rows across all groups, including rows with gcm_state 9;
	 * returns null instead when Constant.UID is not positive.
	 */
	public synchronized List<UserInfo> query() {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cursor = db.query("group_chat_member", null, "gcm_owner_id=?",
				new String[] { String.valueOf(Constant.UID) }, null, null, null);
		List<UserInfo> mGroupChatMembers = parseGroupChatMemberByCursor(cursor);
		cursor.close();
		return mGroupChatMembers;
	}


	/**
	 * Counts the group's rows with gcm_state other than 9, using the cursor's row count.
	 */
	public synchronized int getCountByGroupId(long groupId) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cursor = db.query("group_chat_member", null, "gcm_owner_id=? and gcm_group_id=? and gcm_state!= 9",
				new String[] { String.valueOf(Constant.UID), String.valueOf(groupId) }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Unlike queryByGroupId, this keeps rows whose gcm_state is 9.
	 */
	public synchronized List<UserInfo> queryAllByGroupId(long groupId) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cursor = db.query("group_chat_member", null, "gcm_owner_id=? and gcm_group_id=?",
				new String[] { String.valueOf(Constant.UID), String.valueOf(groupId) }, null, null, null);
		List<UserInfo> mGroupChatMembers = parseGroupChatMemberByCursor(cursor);
		cursor.close();
		return mGroupChatMembers;
	}

	/**
	 * Both branches drop gcm_state 9 rows; with isSelf false, the extra gcm_uid != Constant.UID
	 * condition also leaves out the current user's own row.
	 */
	public synchronized List<UserInfo> queryByGroupId(long groupId,boolean isSelf) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cursor = null;
		if(isSelf) {
		 cursor = db.query("group_chat_member", null, "gcm_owner_id=? and gcm_group_id=? and gcm_state!= 9",
				new String[] { String.valueOf(Constant.UID), String.valueOf(groupId) }, null, null, null);
		}else{
			cursor = db.query("group_chat_member", null, "gcm_owner_id=? and gcm_group_id=? and gcm_state!=9 and gcm_uid!=?",
					new String[] { String.valueOf(Constant.UID), String.valueOf(groupId),String.valueOf(Constant.UID) }, null, null, null);
		}
		List<UserInfo> mGroupChatMembers = parseGroupChatMemberByCursor(cursor);
		cursor.close();
		return mGroupChatMembers;
	}

	public synchronized UserInfo queryById(long id) {
		// Non-positive ids return null without touching the database.
		if (id <= 0) {
			return null;
		}
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cursor = db.query("group_chat_member", null, SQL_BY_ID,
				new String[] { String.valueOf(Constant.UID), String.valueOf(id) }, null, null, null);
		List<UserInfo> mChatGroupMembers = parseGroupChatMemberByCursor(cursor);
		cursor.close();
		if((mChatGroupMembers != null) && !mChatGroupMembers.isEmpty()) {
			return mChatGroupMembers.get(0);
		}
		return null;
	}
	/**
	 * Matches any gcm_state, so it finds rows that exists() reports as absent; update() relies on
	 * it to choose insert or update.
	 */
	public synchronized UserInfo queryByUid(int groupId, int uid) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cursor = db.query("group_chat_member", null, "gcm_owner_id=? and gcm_group_id=? and gcm_uid=?",
				new String[] { String.valueOf(Constant.UID), String.valueOf(groupId), String.valueOf(uid) }, null, null, null);
		List<UserInfo> mChatGroupMembers = parseGroupChatMemberByCursor(cursor);
		cursor.close();
		if((mChatGroupMembers != null) && !mChatGroupMembers.isEmpty()) {
			return mChatGroupMembers.get(0);
		}
		return null;
	}

	/**
	 * Delegates with updateRemark true, so the stored remark is overwritten with the member's
	 * remark.
	 */
	public synchronized long update(UserInfo groupMember) {
		return update(groupMember, true);
	}

	/**
	 * 更新数据库
	 * @param updateRemark true 更新群成员备注 false不更新群成员备注
	 */
	public synchronized long update(UserInfo groupMember, boolean updateRemark) {
		if (groupMember == null) {
			return -1;
		}
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// Example: groupId 5, uid 42 with an existing row whose gcm_id is 17 updates that row and
		// returns 1 (rows changed). With no row it inserts and returns the new row id, or -1 if
		// the insert fails, so the return value means different things in the two branches.
		UserInfo member = queryByUid(groupMember.getGroupId(), groupMember.getUid());
		long rs = 0;
		ContentValues values = wrapGroupChatMember(groupMember, updateRemark);
		// Null here means Constant.UID is not positive; no row is written.
		if (values == null) {
			return -1;
		}
		// Because wrapGroupChatMember always writes gcm_state 0, updating a row whose state was 9
		// brings it back into the filtered queries.
		if (member == null) {
			rs = db.insert("group_chat_member", null, values);
		} else {
			rs = db.update("group_chat_member", values, SQL_BY_ID,
					new String[] {String.valueOf(Constant.UID), String.valueOf(member.getId())});
		}
		return rs;
	}
	 /**
	  * Only changes an existing row and never inserts; it returns 0 when no row matches. The key
	  * columns it puts equal the where-clause values, so they stay unchanged.
	  */
	 public synchronized long updateRemark(int groupId, int uid, String remark){
		 SQLiteDatabase db = mDBHelper.getWritableDatabase();
		 ContentValues values = new ContentValues();
		 values.put("gcm_uid", uid);
		 values.put("gcm_group_id", groupId);
		 values.put("gcm_owner_id", Constant.UID);
		 values.put("gcm_remark", remark);
		 String whereClause = "gcm_owner_id=? and gcm_group_id=? and gcm_uid=?";
		 String[] whereArgs = new String[] { String.valueOf(Constant.UID), String.valueOf(groupId), String.valueOf(uid) };
		 long rs = db.update("group_chat_member", values, whereClause, whereArgs);
		 return rs;
	 }

	/**
	 * Not limited to one group: every row of this uid under the current owner gets the new avatar
	 * id.
	 */
	public synchronized long updateAvatarId(int uid, long avatarId) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("gcm_avatar_id", avatarId);
		String whereClause = "gcm_owner_id=? and gcm_uid=?";
		String[] whereArgs = new String[] { String.valueOf(Constant.UID), String.valueOf(uid) };
		long rs = db.update("group_chat_member", values, whereClause, whereArgs);
		return rs;
	}

	 /**
	  * Setting state 9 hides the member from exists, getCountByGroupId and queryByGroupId, but not
	  * from query, queryAllByGroupId or queryByUid.
	  */
	 public synchronized long updateState(int groupId, int uid, int state){
		 SQLiteDatabase db = mDBHelper.getWritableDatabase();
		 ContentValues values = new ContentValues();
		 values.put("gcm_uid", uid);
		 values.put("gcm_group_id", groupId);
		 values.put("gcm_owner_id", Constant.UID);
		 values.put("gcm_state", state);
		 String whereClause = "gcm_owner_id=? and gcm_group_id=? and gcm_uid=?";
		 String[] whereArgs = new String[] { String.valueOf(Constant.UID), String.valueOf(groupId), String.valueOf(uid) };
		 long rs = db.update("group_chat_member", values, whereClause, whereArgs);
		 return rs;
	 }

	public synchronized boolean exists(int groupId, int uid) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cursor = db.query("group_chat_member", null, "gcm_owner_id=? and gcm_group_id=? and gcm_uid=? and "
						+ "gcm_state != 9",
				new String[] { String.valueOf(Constant.UID), String.valueOf(groupId), String.valueOf(uid) }, null, null, null);
		// Any matching row with gcm_state other than 9 counts as present.
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	/**
	 * Deletes by the row's gcm_id, not the member uid, and returns the number of rows removed.
	 */
	public synchronized long delete(long id) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String whereClause = SQL_BY_ID;
		String[] whereArgs = new String[] { String.valueOf(Constant.UID), String.valueOf(id) };
		long rs = db.delete("group_chat_member", whereClause, whereArgs);
		return rs;
	}

	public synchronized long deleteByGroupId(int groupId) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String whereClause = "gcm_owner_id=? and gcm_group_id=?";
		String[] whereArgs = new String[] { String.valueOf(Constant.UID), String.valueOf(groupId) };
		long rs = db.delete("group_chat_member", whereClause, whereArgs);
		return rs;
	}

	/**
	 * Unlike every other write here, this deletes rows for all owners, not only Constant.UID.
	 */
	public synchronized void clean() {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.execSQL("delete from group_chat_member");
	}

	private ContentValues wrapGroupChatMember(UserInfo mGroupChatMember) {
		return wrapGroupChatMember(mGroupChatMember, true);
	}

	/**
	 * Returns null when the member is null or Constant.UID is not positive. When updateRemark is
	 * false, gcm_remark is left out, so an update keeps the stored remark and an insert leaves the
	 * column to its table default.
	 */
	private ContentValues wrapGroupChatMember(UserInfo mGroupChatMember, boolean updateRemark) {
		if ((mGroupChatMember == null) || (Constant.UID <= 0)) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put("gcm_uid", mGroupChatMember.getUid());
		values.put("gcm_group_id", mGroupChatMember.getGroupId());
		values.put("gcm_owner_id", Constant.UID);
		values.put("gcm_account", mGroupChatMember.getAccount());
		values.put("gcm_tel", mGroupChatMember.getTel());
		values.put("gcm_nickname", mGroupChatMember.getNickname());
		if (updateRemark)
			values.put("gcm_remark", mGroupChatMember.getRemark());
		values.put("gcm_sex", mGroupChatMember.getSex());
		values.put("gcm_birthday", mGroupChatMember.getBirthday());
		values.put("gcm_height", mGroupChatMember.getHeight());
		values.put("gcm_weight", mGroupChatMember.getWeight());
		values.put("gcm_email", mGroupChatMember.getEmail());
		values.put("gcm_avatar_id", mGroupChatMember.getAvatarId());
		values.put("gcm_type", mGroupChatMember.getType());
		values.put("gcm_account_type", mGroupChatMember.getAccountType());
		values.put("gcm_permission", mGroupChatMember.getPermission());
		// State is reset to 0 on every insert and update, whatever the member object holds.
		values.put("gcm_state", 0);
		values.put("gcm_remark_version", mGroupChatMember.getRemarkVersion());
		values.put("gcm_base_info_version", mGroupChatMember.getBaseVersion());
		return values;
	}

	/**
	 * 群成员中，如果有好友的备注，使用好友备注
	 * 
	 * @param cursor
	 */
	private List<UserInfo> parseGroupChatMemberByCursor(Cursor cursor) {
		// Returns null, not an empty list, when there is no cursor or owner; callers such as
		// queryById check for null. The cursor is not closed here, so each caller closes it after
		// parsing.
		if ((cursor == null) || (Constant.UID <= 0)) {
			return null;
		}
		List<UserInfo> groupMembers = new ArrayList<UserInfo>();
		// Column indexes are resolved once before the loop rather than for each row.
		int idIndex = cursor.getColumnIndex("gcm_id");
		int uidIndex = cursor.getColumnIndex("gcm_uid");
		int groupIdIndex = cursor.getColumnIndex("gcm_group_id");
		int accountIndex = cursor.getColumnIndex("gcm_account");
		int telIndex = cursor.getColumnIndex("gcm_tel");
		int nicknameIndex = cursor.getColumnIndex("gcm_nickname");
		int remarkIndex = cursor.getColumnIndex("gcm_remark");
		int sexIndex = cursor.getColumnIndex("gcm_sex");
		int birthdayIndex = cursor.getColumnIndex("gcm_birthday");
		int heightIndex = cursor.getColumnIndex("gcm_height");
		int weightIndex = cursor.getColumnIndex("gcm_weight");
		int emailIndex = cursor.getColumnIndex("gcm_email");
		int avatarIdIndex = cursor.getColumnIndex("gcm_avatar_id");
		int typeIndex = cursor.getColumnIndex("gcm_type");
		int accountTypeIndex = cursor.getColumnIndex("gcm_account_type");
		int permissionIndex = cursor.getColumnIndex("gcm_permission");
		int stateIndex = cursor.getColumnIndex("gcm_state");
		int remarkVersionIndex = cursor.getColumnIndex("gcm_remark_version");
		int baseInfoVersionIndex = cursor.getColumnIndex("gcm_base_info_version");
		while (cursor.moveToNext()) {
			UserInfo mGroupChatMember = new UserInfo();
			mGroupChatMember.setId(cursor.getInt(idIndex));
			mGroupChatMember.setUid(cursor.getInt(uidIndex));
			mGroupChatMember.setGroupId(cursor.getInt(groupIdIndex));
			mGroupChatMember.setAccount(cursor.getString(accountIndex));
			mGroupChatMember.setTel(cursor.getString(telIndex));
			mGroupChatMember.setNickname(cursor.getString(nicknameIndex));
			mGroupChatMember.setRemark(cursor.getString(remarkIndex));
			mGroupChatMember.setSex(cursor.getInt(sexIndex));
			mGroupChatMember.setBirthday(cursor.getString(birthdayIndex));
			mGroupChatMember.setHeight(cursor.getInt(heightIndex));
			mGroupChatMember.setWeight(cursor.getInt(weightIndex));
			mGroupChatMember.setEmail(cursor.getString(emailIndex));
			mGroupChatMember.setAvatarId(cursor.getLong(avatarIdIndex));
			mGroupChatMember.setType(cursor.getString(typeIndex));
			mGroupChatMember.setAccountType(cursor.getInt(accountTypeIndex));
			mGroupChatMember.setPermission(cursor.getInt(permissionIndex));
			mGroupChatMember.setState(cursor.getInt(stateIndex));
			mGroupChatMember.setRemarkVersion(cursor.getInt(remarkVersionIndex));
			mGroupChatMember.setBaseVersion(cursor.getInt(baseInfoVersionIndex));

			// Captured before the friend override so the display name can fall back to the
			// member's own nickname.
			String nickname = mGroupChatMember.getNickname();
			String groupChatMemberRemark = mGroupChatMember.getRemark();

			int uid = mGroupChatMember.getUid();
			/**
			 * 群成员中，如果有好友的备注，则使用好友备注
			 */
			if (uid != Constant.UID) {
				// This lookup adds one friend query per row for every member except the current
				// user. A friend remark replaces the group remark only when it is non-empty and
				// differs from the friend's nickname; for example, remark "Bob" with nickname
				// "bobby" is used, but a remark equal to the nickname is ignored.
				UserInfo friend = mFriendDBManager.queryAllByUid(mGroupChatMember.getUid());
				if (friend != null) {
					String friendRemark = friend.getRemark();
					String friendNickname = friend.getNickname();
					if (!TextUtils.isEmpty(friendRemark) && !friendRemark.equals(friendNickname)) {
						mGroupChatMember.setRemark(friendRemark);
						groupChatMemberRemark = friendRemark;
					}
				}
			}
			// The remark wins over the nickname whenever it is non-empty, so pinyin and letter
			// follow the name that is shown.
			String displayName = TextUtils.isEmpty(groupChatMemberRemark) ? nickname : groupChatMemberRemark;
			String result = Pinyin.getSelling(displayName);
			mGroupChatMember.setPinyin(result);
			// Checks only the first character, since that character decides the index letter.
			boolean isEmoji = !TextUtils.isEmpty(displayName) && AndroidUtil.isEmojiCharacter(displayName.charAt(0));
			// The letter is the upper-cased first pinyin character; a digit, an empty pinyin or an
			// emoji first character gives "#". Example: "zhangsan" gives "Z", and "3d" gives "#".
			if (!TextUtils.isEmpty(result) && (result.length() > 0) && !isEmoji) {
				String letter = result.substring(0, 1).toUpperCase();
				if (StringUtil.checkNumber(letter))
					letter = "#";
				mGroupChatMember.setLetter(letter);
			} else {
				mGroupChatMember.setLetter("#");
			}
			groupMembers.add(mGroupChatMember);
		}
		return groupMembers;
	}

	/**
	 * Placeholders are the owner id and then gcm_id, so every whereArgs array used with it must
	 * keep that order.
	 */
	private static final String SQL_BY_ID = "gcm_owner_id=? and gcm_id=?";
	
}
