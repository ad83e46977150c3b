/*
 * Drives an album detail screen: it loads the album's tracks page by page through CommonRequest
 * into mTrackList, which TrackAdapter renders, and turns user actions (item click, previous, next,
 * pause, seek, volume) into numbered commands for a robot. Commands pass through sendCmd, which
 * wraps a code and a parameter map in TaskParams, and then sendTask, which calls LifeUtil.sendCmd
 * on an io thread and shows any nonzero result on the main thread. Most actions fill the shared
 * mParams map before calling sendCmd(int), which copies it. startTimer polls status every three
 * seconds, and replies come back through handleResponse, matched against mSeqMap by sequence
 * number.
 */
package com.veldevel.sanlink.app.main.life.ximalaya.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.adapter.LifeBaseAdapter;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Subscription;

/**
 * 专辑详情 获取专辑声音列表，并向机器人发送播放控制命令
 */
public class XimalayaDetailPresenter extends BasePresenter {
	/**
	 * Holds the last value LifeUtil.sendCmd returned in sendTask. For a code outside that switch,
	 * the map step returns whatever this field already held, which starts as -1.
	 */
	private int result = -1;
	private int uid = 0;// 机器人uid
	/**
	 * While this is 0, each timer tick sends the volume sync command before the status query.
	 */
	private int mMaxVolume = 0;

	private XmPlayerManager mPlayerManager;
	private XimalayaDetailView mView;
	private TrackAdapter mAdapter;
	private Context mContext;

	/**
	 * Allows only one track request at a time in getData and updateData. It is set before the
	 * request and cleared in both the success and the error callback.
	 */
	private boolean mLoading = false;
	/**
	 * Stays null until the first non-empty page arrives. Later pages are appended to its track
	 * list, which TrackAdapter reads directly.
	 */
	private TrackList mTrackList = null;
	private static final int PAGE_SIZE = 15;
	/**
	 * Last page asked for by doLoadMore, starting at 1. OnItemClick also uses it to size the
	 * robot's list: after two load-mores it is 3, so pageSize is 15 * 3 = 45, which covers every
	 * loaded track.
	 */
	int currentPage = 1;
	/**
	 * Row the robot reports as playing; -1 means none. handPlay sets it, and previous/next move it
	 * only when isInPlayList.
	 */
	private int currPageIndex = -1; // 正在播放的条目位置
	/**
	 * Starts at PAGE_SIZE. handPlay overwrites it with the robot's pageSize, or -1 when the reply
	 * has none, and persists it.
	 */
	private int currPageSize = PAGE_SIZE;
	/**
	 * List position of the last clicked item. OnItemClick compares against it to decide between
	 * toggling pause and starting a new track. The adapter's selectedIndex is kept one lower.
	 */
	private int currentPosition = 0;
	/**
	 * Album name, used as the row title for tracks whose title is empty.
	 */
	private String temp = "";
	/**
	 * Becomes true on the first click on a different item. From then on getView highlights
	 * selectedIndex instead of currPageIndex.
	 */
	private boolean isClick;// 判断item是否被点击
	/**
	 * When true, album id, name, tag and info are read from saved preferences rather than from the
	 * view.
	 */
	private boolean isInPlayList;
	/**
	 * Shared by the UI actions. Each action clears it before filling it, so keys from one command
	 * don't leak into the next.
	 */
	Map<String, Object> mParams = new HashMap<>();
	/**
	 * One map per robot found in the friend database. OnItemClick sends a play command only when
	 * this list is non-empty.
	 */
	List<Map<String, Object>> deviceList = new ArrayList<>();

	// 定时任务
	private Timer mTimer;
	private TimerTask mTask;

	public XimalayaDetailPresenter(Context context, XimalayaDetailView view) {
		super(context);
		this.mContext = context;
		this.mView = view;
		doInit();

	}

	private void doInit() {
		// The loading dialog stays up until getData receives a non-empty page or an error.
		if (null == mTrackList) {
			mView.showViewDialog();
		}
		temp = mView.getAlbumName();
		// Runs asynchronously, so deviceList and uid are filled only after the database query
		// returns on the main thread.
		getDeviceList();
		mView.getRefreshView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		mAdapter = new TrackAdapter();
		mView.getRefreshView().setAdapter(mAdapter);
		// Called with PAGE_SIZE before any getData request is made.
		LifeUtil.getCommonRequest(mContext, PAGE_SIZE);

		mPlayerManager = XmPlayerManager.getInstance(mContext);
	}

	/** 停止定时任务 **/
	public void stopTimer() {
		// Both handles are nulled after cancelling, so calling this twice or before startTimer
		// does nothing more.
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
		if (null != mTask) {
			mTask.cancel();
			mTask = null;
		}
	}

	/**
	 * 开启定时器
	 */
	public void startTimer() {
		// Stops any earlier schedule first, so repeated starts never leave two timers polling.
		stopTimer();
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, not the main thread.
				if (mMaxVolume == 0) {
					synchronousVolume();
				}
				// The timer's thread leaves the shared mParams alone: the status query goes with
				// an empty map of its own.
				sendCmd(1049602, new HashMap<String, Object>());
			}
		};
		// First tick after one second, then every three seconds until stopTimer or onRelease.
		mTimer.schedule(mTask, 1000, 3 * 1000);
	}

	/** 更新音量数值 **/
	public void onUpdateVolumeValue(final int progress) {
		// A fresh map per call, so quick successive volume changes each carry their own value.
		final Map<String, Object> params = new HashMap<>();
		// The volume is put into the map on an io thread when the stream subscribes. The command
		// is then sent from the main thread when the empty stream completes.
		mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
			@Override
			public void accept(Subscription subscription) throws Exception {
				params.put("volume", progress);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
			@Override
			public void run() throws Exception {
				sendCmd(1050642, params);
			}
		}).subscribe());
	}

	/** 同步机器人音量 **/
	private void synchronousVolume() {
		sendCmd(1050640, new HashMap<String, Object>());
	}

	/** Sends the command with a copy of mParams as they are now, on the caller's thread. */
	private void sendCmd(final int method) {
		// Because the map is copied, a later mParams.clear() by another action cannot change a
		// command already queued for the io thread.
		sendCmd(method, new HashMap<>(mParams));
	}

	private void sendCmd(final int method, final Map<String, Object> params) {
		// Packages the code and its parameters as one task for sendTask.
		TaskParams taskParams = new TaskParams();
		taskParams.setCmd(method);
		taskParams.setObject(params);
		sendTask(taskParams);
	}

	private void sendTask(final TaskParams taskParams) {
		// LifeUtil.sendCmd runs on an io thread with a sequence number from getSeq. Both code
		// groups make the same call. handleResponse later matches replies to these sends through
		// mSeqMap.
		mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
			@Override
			public Integer apply(Integer integer) throws Exception {
				switch (taskParams.getCmd()) {
					case 1049600:
					case 1049601:
					case 1049602:
					case 1049603:
					case 1049604:
					case 1049605:
					case 1049606: {
						long seq = getSeq(taskParams);
						result = LifeUtil.sendCmd(taskParams, LifeConstant.CURRENT_UID, seq, (Map) taskParams.getObject(), LifeConstant.CURRENT_COMPANY);
					}
					break;
					case 1050640:
					case 1050641:
					case 1050642: {
						long seq = getSeq(taskParams);
						result = LifeUtil.sendCmd(taskParams, LifeConstant.CURRENT_UID, seq, (Map) taskParams.getObject(), LifeConstant.CURRENT_COMPANY);
					}
					break;
				}
				return result;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
			@Override
			public void accept(Integer result) throws Exception {
				// 0 means the send succeeded; only failures are reported here. Replies from the
				// robot arrive separately through handleResponse.
				if (result != 0) {
					mView.onFailed(ErrorMsgManager.getString(mContext, result));
				}
			}
		}));
	}

	private void getDeviceList() {
		// The database query runs on an io thread, and the list is built on the main thread.
		mDisposable.add(Flowable.just(1).map(new Function<Integer, List<UserInfo>>() {
			@Override
			public List<UserInfo> apply(Integer integer) throws Exception {
				return FriendDBManager.getInstance(mContext).queryRobot();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<UserInfo>>() {
			@Override
			public void accept(List<UserInfo> userInfoList) throws Exception {
				if (userInfoList != null && userInfoList.size() > 0) {
					for (UserInfo userInfo : userInfoList) {
						Map<String, Object> item = new HashMap<>();
						// The nickname is used as the display name when it is non-empty; otherwise
						// the account is used.
						item.put("device_img", R.mipmap.ic_veldevel_default_icon);
						String name = userInfo.getAccount();
						if (!TextUtils.isEmpty(userInfo.getNickname())) {
							name = userInfo.getNickname();
						}
						item.put("device_name", name);
						item.put("count", 0);
						item.put("uid", userInfo.getUid());
						item.put("device_operate", R.mipmap.icon_wifi);
						item.put("device_qlink", userInfo.getAccount());
						deviceList.add(item);
					}
					chooseDevice(deviceList);
				} else {
					mView.onFailed(mContext.getString(R.string.no_device));
				}
			}
		}));
	}

	/** 选择机器人 **/
	private void chooseDevice(List<Map<String, Object>> result) {
		if (result != null && result.size() > 0) {
			// Keeps the saved "choosen_robot_uid" (default -9999) if it is among the listed
			// robots; otherwise takes the last robot. For example, a saved 7 with uids [3, 5]
			// gives uid 5.
			mPreference.readSharedPreferences(mContext);
			uid = mPreference.getValue("choosen_robot_uid", -9999);
			boolean isChoosen = false;
			for (Map<String, Object> map : result) {
				// The stored Integer is unboxed for the comparison.
				if (((int) map.get("uid")) == uid) {
					isChoosen = true;
					break;
				}
			}
			if (!isChoosen) {
				uid = (int) result.get(result.size() - 1).get("uid");
			}
		} else {
			mView.onFailed(mContext.getString(R.string.no_device));
			uid = -1;
		}
	}

	/**
	 * Requests one page of the album in ascending order and appends it to mTrackList. An empty
	 * page only clears mLoading, and a call made while a load is running is dropped.
	 */
	public void getData(final String albumId, final int page) {
		if (mLoading) return;
		mLoading = true;

		Map<String, String> map = new HashMap<>();
		map.put("album_id", albumId);
		map.put("sort", "asc");
		map.put("page", String.valueOf(page));
		CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
			@Override
			public void onSuccess(TrackList result) {
				if (result != null && result.getTracks() != null && result.getTracks().size() != 0) {
					if (mTrackList == null) {
						mTrackList = result;
					} else {
						for (Track album : result.getTracks()) {
							mTrackList.getTracks().add(album);
						}
					}
					mAdapter.notifyDataSetChanged();
					mView.closeViewDialog();
				}
				mLoading = false;
			}

			@Override
			public void onError(int i, String s) {
				mView.closeViewDialog();
				mLoading = false;
			}
		});
	}

	public void handPlay(final JSONObject object) {
		// A missing index keeps the current selection, and a missing pageSize stores -1. The list
		// is redrawn, and the seek bar reset, only when the index actually changes.
		int index = object.optInt("index", mAdapter.selectedIndex);
		int pageSize = object.optInt("pageSize", -1);
		currPageIndex = index;
		currPageSize = pageSize;
		mPreference.writeSharedPreferences(mContext);
		mPreference.putValue("currPageSize", currPageSize);
		mPreference.commit();
		// 播放状态改变
		if (index != mAdapter.selectedIndex) {
			mView.getPlaySeekView().setProgress(0);
			mView.getPlayBtn().setEnabled(true);
			mAdapter.selectedIndex = index;
			mAdapter.notifyDataSetChanged();
		}
	}

	/** 断点记忆 **/
	public void handPosSet() {
		// Restores the seek progress saved under "setCurPos"; it is -1 if none was ever saved.
		mPreference.readSharedPreferences(mContext);
		int curPosition = mPreference.getValue("setCurPos", -1);
		if (!TextUtils.isEmpty(curPosition + "")) {
			mView.getPlaySeekView().setProgress(curPosition);
		}
	}

	/** 拖动改变进度 **/
	public void playProgressChange(SeekBar seekBar) {
		// Seeks the local player by fraction: progress 30 of max 100 gives 0.3. It then sends the
		// raw progress as currPos and saves it for handPosSet.
		mPlayerManager.seekToByPercent((float) seekBar.getProgress() / seekBar.getMax());
		mParams.clear();
		mParams.put("currPos", seekBar.getProgress());
		sendCmd(1049601);
		mPreference.writeSharedPreferences(mContext);
		mPreference.putValue("setCurPos", seekBar.getProgress());
		mPreference.commit();
	}

	/** 释放播放器 **/
	public void onRelease() {
		// Stops the polling timer, then stops and releases the local player, and finally releases
		// the view.
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
		if (null != mPlayerManager) {
			mPlayerManager.stop();
			mPlayerManager.release();
		}
		mView.release();
	}

	public void handNext(final SettingParams object) {
		// The play button is disabled while the reply's params are parsed and re-enabled
		// afterwards. If parsing throws, the button stays disabled and the selection is unchanged.
		if (object != null) {
			String result = object.getParams();
			try {
				mView.getPlayBtn().setEnabled(false);
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject != null) {
					int index = jsonObject.optInt("index", mAdapter.selectedIndex);
					mView.getPlayBtn().setEnabled(true);
					mAdapter.selectedIndex = index;
					mAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 停止播放并释放 */
	public void stopPlay() {
		// The map is cleared so the stop command carries no parameters; everything is then
		// released.
		mParams.clear();
		sendCmd(1049606);
		onRelease();
	}

	/**
	 * Caches a row's views in the row's tag, so recycled rows skip findViewById.
	 */
	class Holder {
		private TextView albumInfo;
		private TextView albumPlayCount;
		private TextView albumTime;
		private ViewGroup content;
		private ImageView albumPlayBtn;
	}

	/** 详情界面适配器 */
	public class TrackAdapter extends LifeBaseAdapter {
		/**
		 * Adapter index of the highlighted row. handPlay, handNext, handPreClick, handNextClick
		 * and OnItemClick all set or move it.
		 */
		int selectedIndex;

		@Override
		public int getCount() {
			// Returns 0 until the first page arrives, so the list stays empty without touching a
			// null mTrackList.
			return (mTrackList != null && mTrackList.getTracks() != null) ? mTrackList.getTracks().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mTrackList.getTracks().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				// The whole inflated row is kept as content so its background can show the
				// highlight.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.albums_detaillist_item_2, null);
				holder.content = (ViewGroup) convertView;
				holder.albumInfo = $(convertView, R.id.tv_album_detail_info);
				holder.albumPlayCount = $(convertView, R.id.tv_album_detail_playCount);
				holder.albumTime = $(convertView, R.id.tv_album_detail_time);
				holder.albumPlayBtn = $(convertView, R.id.iv_play_detail_btn);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Track mTrack = mTrackList.getTracks().get(position);
			holder.albumPlayCount.setText(mTrack.getPlayCount() + "");
			// Falls back to the album name when the track title is empty.
			holder.albumInfo.setText(!"".equals(mTrack.getTrackTitle()) && !mTrack.getTrackTitle().equals(null) ? mTrack.getTrackTitle() : temp);
			// Duration is in seconds. 3725 gives 1, 2 and 5 and shows "1:02:05"; 125 has no hour
			// part and shows "02:05".
			int duration = mTrack.getDuration();
			int hour = duration / 3600;
			int minute = (duration % 3600) / 60;
			int second = duration % 60;
			String time = (hour == 0 ? "" : hour + ":") + (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second);
			holder.albumTime.setText(time);
			// After a click, selectedIndex decides the highlight. Before that, currPageIndex
			// decides it, but only for an album opened from the play list.
			if (isClick) {
				if (selectedIndex == position) {
					holder.albumPlayBtn.setImageResource(R.mipmap.play);
					holder.content.setBackgroundResource(R.color.activity_toolbar_bg);
				} else {
					holder.albumPlayBtn.setImageResource(R.mipmap.icon_album_play);
					holder.content.setBackgroundColor(Color.WHITE);
				}
			} else {
				holder.albumPlayBtn.setImageResource(R.mipmap.icon_album_play);
				if (isInPlayList) {
					if (position == currPageIndex) {
						holder.albumPlayBtn.setImageResource(R.mipmap.play);
						holder.content.setBackgroundResource(R.color.activity_toolbar_bg);
					} else {
						holder.albumPlayBtn.setImageResource(R.mipmap.icon_album_play);
						holder.content.setBackgroundColor(Color.WHITE);
					}
				} else {
					holder.albumPlayBtn.setImageResource(R.mipmap.icon_album_play);
					holder.content.setBackgroundColor(Color.WHITE);
				}
			}
			return convertView;
		}
	}

	/** 跳转至详情 */
	public Intent putExtra() {
		// When isInPlayList, the title, tag and info come from saved preferences; otherwise they
		// come from the view.
		Intent intent = new Intent(mContext, XimalayaDetailInfoActivity.class);
		if (isInPlayList) {
			mPreference.readSharedPreferences(mContext);
			intent.putExtra("album_title", mPreference.getValue("albumName", ""));
			intent.putExtra("album_tag", mPreference.getValue("albumTag", ""));
			intent.putExtra("album_info", mPreference.getValue("albumInfo", ""));

		} else {
			intent.putExtra("album_title", mView.getAlbumName());
			intent.putExtra("album_tag", mView.getAlbumTag());
			intent.putExtra("album_info", mView.getAlbumInfo());
		}
		return intent;

	}

	public void handPreClick() {
		// Steps back only when currentPosition, currPageIndex and selectedIndex are all above 0;
		// otherwise it shows the first-item toast and sends nothing.
		if (currentPosition > 0) {
			if (currPageIndex > 0 && mAdapter.selectedIndex > 0) {
				mAdapter.selectedIndex--;
				currentPosition--;
				ToastUtil.show(mContext, mContext.getString(R.string.pre));
				mAdapter.notifyDataSetChanged();
				mView.getPlaySeekView().setProgress(0);
				mParams.clear();
				mView.showViewDialog();
				sendCmd(1049604);
				if (isInPlayList) {
					currPageIndex--;
					if (currPageIndex == -1) {
						currPageIndex = 0;
					}
				}
			} else {
				ToastUtil.show(mContext, mContext.getString(R.string.first_item_song));
			}
		} else {
			ToastUtil.show(mContext, mContext.getString(R.string.first_item_song));
		}
	}

	/** 发送播放命令 */
	public void sendPlayCmd() {
		// Rebuilds the play request from the saved albumId, starting at page 1 with currPageSize
		// and currentPosition.
		mParams.clear();
		mPreference.readSharedPreferences(mContext);
		mParams.put("albumId", mPreference.getValue("albumId", ""));// 专辑id
		mParams.put("sort", "asc");
		mParams.put("currentPage", 1);
		mParams.put("pageSize", currPageSize);
		mParams.put("currentPosition", currentPosition);
		// The play mode enum is sent as its string name.
		mParams.put("playModel", XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP + "");
		sendCmd(1049600);
	}

	public void sendPauseCmd(boolean flag) {
		mParams.clear();
		mParams.put("flag", flag);
		sendCmd(1049603);
	}

	/** 播放下一项 */
	public void handNextClick() {
		// Advances both the adapter selection and currentPosition, then sends the next command
		// with empty parameters. currPageIndex follows only when isInPlayList.
		mAdapter.selectedIndex++;
		currentPosition++;
		mAdapter.notifyDataSetChanged();
		mView.getPlaySeekView().setProgress(0);
		mView.showViewDialog();
		mParams.clear();
		sendCmd(1049605);
		ToastUtil.show(mContext, mContext.getString(R.string.next));
		if (isInPlayList) {
			currPageIndex++;
		}
	}

	/** 列表每一项的点击事件 */
	//flag表示是否暂停或继续（播放）
	public void OnItemClick(int pos) {
		// Clicking the same position toggles pause: view flag false becomes true, the play icon is
		// shown and "flag" false is sent. Any other position starts that track on the robot.
		mParams.clear();
		boolean flag = mView.getFlag();
		if (currentPosition == pos) {// 当item点击每变化时即暂停or播放
			if (!flag) {
				mView.setFlag(true);
				mView.getPlayBtn().setImageResource(R.mipmap.icon_play);
				mParams.put("flag", false);
				ToastUtil.show(mContext, mContext.getString(R.string.pause));
			} else {
				mView.setFlag(false);
				mView.getPlayBtn().setImageResource(R.mipmap.icon_stop);
				mParams.put("flag", true);
				ToastUtil.show(mContext, mContext.getString(R.string.start_play));
			}
			currentPosition = pos;
			// The adapter index is one below the list position.
			mAdapter.selectedIndex = pos - 1;
			sendCmd(1049603);
		} else { // 当item位置点击发生改变时，即重新播放
			mView.getPlaySeekView().setProgress(0);
			mView.getPlayBtn().setImageResource(R.mipmap.icon_stop);
			isClick = true;
			currentPosition = pos;
			mAdapter.selectedIndex = pos - 1;
			mAdapter.notifyDataSetChanged();
			mView.getPlayLayout().setVisibility(View.VISIBLE);
			if (deviceList != null && deviceList.size() != 0) {
				mView.setFlag(false);
				mParams.clear();
				if (isInPlayList) {
					mPreference.readSharedPreferences(mContext);
					mParams.put("albumId", mPreference.getValue("albumId", ""));// 专辑id
					mParams.put("sort", "asc");
					mParams.put("currentPage", 1);
					mParams.put("pageSize", currPageSize);
					mParams.put("currentPosition", currentPosition);
					mParams.put("playModel", XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP + "");
				} else {
					mParams.put("albumId", mView.getAlbumId());// 专辑id
					mParams.put("sort", "asc");
					mParams.put("currentPage", 1);
					// Page 1 with PAGE_SIZE * currentPage rows, so the robot's list matches
					// everything loaded so far.
					mParams.put("pageSize", PAGE_SIZE * currentPage);
					mParams.put("currentPosition", currentPosition);
					mParams.put("playModel", XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP + "");
				}
				//保存到sharepreference中断点记忆
				if (isInPlayList) {
					mPreference.readSharedPreferences(mContext);
					String albumInfo = mPreference.getValue("albumInfo", "");
					String albmId = mPreference.getValue("albumId", "");
					String albumTag = mPreference.getValue("albumTag", "");
					String albumName = mPreference.getValue("albumName", "");
					mPreference.writeSharedPreferences(mContext);
					mPreference.putValue("albumInfo", albumInfo);
					mPreference.putValue("albumId", albmId);
					mPreference.putValue("albumName", albumName);
					mPreference.putValue("albumTag", albumTag);
					mPreference.commit();
				} else {
					mPreference.writeSharedPreferences(mContext);
					mPreference.putValue("albumInfo", mView.getAlbumInfo());
					mPreference.putValue("albumId", mView.getAlbumId());
					mPreference.putValue("albumName", mView.getAlbumName());
					mPreference.putValue("albumTag", mView.getAlbumTag());
					mPreference.commit();
				}
				sendCmd(1049600);
				ToastUtil.show(mContext, mContext.getString(R.string.send_to_veldevel));
			}
		}
	}

	/** 下拉刷新 */
	public void doRefresh() {
		// On an io thread it syncs volume, waits 1.5 s, then reloads unless the album id is empty.
		// The header is hidden on the main thread when the stream completes, even after the early
		// return.
		mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
			@Override
			public void accept(Subscription subscription) throws Exception {
				synchronousVolume();
				SystemClock.sleep(1500);
				if (mView.getAlbumId().equals("") || "".equals(mView.getAlbumId())) {
					return;
				}
				updateData(mView.getAlbumId(), 1);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
			@Override
			public void run() throws Exception {
				if (mView.getRefreshView() != null) {
					mView.getRefreshView().hideHeaderView();
				}
			}
		}).subscribe());
	}

	/** 下来刷新重新加载数据 */
	private void updateData(String albumId, int page) {
		// The request asks for currentPage, using the same mLoading guard as getData.
		if (mLoading) return;
		mLoading = true;
		Map<String, String> map = new HashMap<>();
		map.put("album_id", albumId);
		map.put("sort", "asc");
		map.put("page", String.valueOf(currentPage));
		CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
			@Override
			public void onSuccess(final TrackList result) {
				int size = result.getTracks().size();
				if (result != null && result.getTracks() != null && result.getTracks().size() != 0) {
					// The first non-empty result becomes the list.
					if (mTrackList == null) {
						mTrackList = result;
					} else {
						if (size > 0) {
							List<Track> list = new ArrayList<>();
							for (int i = 0; i < size; i++) {
								if (result == null || result.getTracks().size() == 0) {
									break;
								}
								list.add(result.getTracks().get(i));
							}
							for (int i = 0; i < size; i++) {
								if (list.get(i).getRadioId() != list.get(i).getRadioId()) {
									mTrackList.getTracks().add(list.get(i));
								}
							}
						}
					}
					mAdapter.notifyDataSetChanged();
				}
				mLoading = false;
			}

			@Override
			public void onError(int i, String s) {
				mLoading = false;
			}
		});
	}

	/** 加载更多 */
	public void doLoadMore() {
		// On an io thread it syncs volume, waits 1.5 s, advances currentPage and fetches that page
		// for the saved or the shown album. The footer is hidden when the stream completes.
		mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
			@Override
			public void accept(Subscription subscription) throws Exception {
				synchronousVolume();
				SystemClock.sleep(1500);
				currentPage++;
				if (mView.getAlbumId().equals("") || "".equals(mView.getAlbumId())) {
					return; // 空数据不处理
				}
				if (isInPlayList) {
					mPreference.readSharedPreferences(mContext);
					// The next page of the saved album, counted by currentPage as below: the list
					// shows its pages from the first on, whatever pageSize the robot reports.
					getData(mPreference.getValue("albumId", ""), currentPage);
				} else {
					getData(mView.getAlbumId(), currentPage);
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
			@Override
			public void run() throws Exception {
				if (mView.getRefreshView() != null) {
					mView.getRefreshView().hideFooterView();
				}
			}
		}).subscribe());
	}

	/**
	 * A reply whose sequence is known is removed from mSeqMap. Result 0 passes its object to the
	 * view. A failure without an object shows the generic error; with a SettingParams object, the
	 * error is shown only for the listed command types. A null or unknown reply just calls
	 * onSuccess.
	 */
	public void handleResponse(JniResponse jniResponse) {
		if (jniResponse != null && getObject(jniResponse.getSeq()) != null) {
			mSeqMap.remove(jniResponse.getSeq());
			if (jniResponse.getResult() == 0) {
				mView.onSuccess();
				mView.setResult(jniResponse.getObj());
			} else {
				if (jniResponse.getObj() == null) {
					mView.onFailed(ErrorMsgManager.getString(mContext, jniResponse.getResult()));
					return;
				}
				SettingParams params = (SettingParams) jniResponse.getObj();
				switch (params.getType()) {
					case 1049600:
					case 1049601:
					case 1049602:
					case 1049603:
					case 1049604:
					case 1049605:
					case 1049606:
					case 1050640:
					case 1050641:
					case 1050642:
						mView.onFailed(ErrorMsgManager.getString(mContext, jniResponse.getResult()));
						break;
				}
			}
		} else {
			mView.onSuccess();
		}
	}

}
