/*
 * Binds Notice items to item_notice rows: a title, a state label or accept button, content text
 * chosen by type, and an avatar. The state button and row long presses call back through
 * BaseAdapter's mListener and mLongListener. Each callback passes the notice at the holder's
 * current layout position. mObject is handed to NewBitmapManager for every image load.
 * autoSplitText wraps a TextView's text by measured pixel width.
 */
package com.veldevel.sanlink.app.main.message.session.notice;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Notice;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.util.MatchUtil;
import com.veldevel.sanlink.view.AutoTextView;

import java.util.List;
import java.util.Locale;

/**
 * 消息适配器
 *
 */
public class NoticeAdapter extends BaseAdapter<Notice> {

	private static final String TAG = "SessionAdapter";
	/**
	 * Holds the Fragment or Activity given to the constructor, kept as Object so that either can
	 * be passed to NewBitmapManager.
	 */
	private Object mObject;

	public NoticeAdapter(Fragment object, List<Notice> list) {
		super(list);
		this.mObject = object;
	}

	public NoticeAdapter(Activity object, List<Notice> list) {
		super(list);
		this.mObject = object;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new NoticeViewHolder(createView(parent, R.layout.item_notice));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Notice notice = mList.get(position);
		// Records the row index the notice was last bound to.
		notice.setPosition(position);

		if (holder instanceof NoticeViewHolder) {
			NoticeViewHolder noticeViewHolder = (NoticeViewHolder) holder;
			noticeViewHolder.nameTv.setText(notice.getTitle());
			// States 1 and 0 show only a label. State -1 shows "applied" text for a request the
			// current user sent (fromId equals Constant.UID), and the accept button for one
			// received. State 2 hides both. Any other value leaves the recycled holder's
			// visibility as it was.
			switch (notice.getState()) {
				case 1:
					noticeViewHolder.stateTv.setText(R.string.qh_added);
					noticeViewHolder.stateTv.setVisibility(View.VISIBLE);
					noticeViewHolder.stateBtn.setVisibility(View.GONE);
					break;
				case 0:
					noticeViewHolder.stateTv.setText(R.string.qh_refused);
					noticeViewHolder.stateTv.setVisibility(View.VISIBLE);
					noticeViewHolder.stateBtn.setVisibility(View.GONE);
					break;
				case -1:
					noticeViewHolder.stateTv.setText(R.string.qh_applied);
					noticeViewHolder.stateBtn.setText(R.string.qh_accept);
					if (Constant.UID == notice.getFromId()) {
						noticeViewHolder.stateTv.setVisibility(View.VISIBLE);
						noticeViewHolder.stateBtn.setVisibility(View.GONE);
					} else {
						noticeViewHolder.stateTv.setVisibility(View.GONE);
						noticeViewHolder.stateBtn.setVisibility(View.VISIBLE);
					}
					break;
				case 2:
					noticeViewHolder.stateTv.setVisibility(View.GONE);
					noticeViewHolder.stateBtn.setVisibility(View.GONE);
					break;
                default:
                    break;
			}

			// Type 1 picks one of three texts: the user's own request, a robot request when devId
			// is above 0 (formatted with desc), or an incoming request. Type 3 shows desc as is,
			// and other types keep the old text.
			switch (notice.getType()) {
				case 1:
					if (Constant.UID == notice.getFromId()) {
						noticeViewHolder.contentTv.setText(R.string.qh_add_as_a_friend);
					} else if (notice.getDevId() > 0) {
						String text = String.format(Locale.getDefault(), mContext.getString(R.string.qh_add_robot_as_a_friend), notice.getDesc());
						noticeViewHolder.contentTv.setText(text);
					} else {
						noticeViewHolder.contentTv.setText(R.string.qh_he_apply_add_as_a_friend);
					}
					break;
				case 2:
					noticeViewHolder.contentTv.setText(R.string.qh_warning);
					break;
                case 3:
                    noticeViewHolder.contentTv.setText(notice.getDesc());
                    break;
				default:
					break;
			}

			// A negative avatarId uses the robot icon for the user type. Otherwise the other
			// party's avatar loads. Example: with UID 10, fromId 10 and toId 25, user 25's avatar
			// is loaded.
			if (notice.getAvatarId() < 0) {
				int resId = MatchUtil.getRobotIcon(notice.getUserType());
				NewBitmapManager.loadBitmap(mObject, resId, noticeViewHolder.avatarIv);
			} else {
				NewBitmapManager.loadBitmapForAvatar(mObject,
						notice.getFromId() == Constant.UID ? notice.getToId() : notice.getFromId(),
						notice.getAvatarId(),  R.mipmap.icon_default_avatar, noticeViewHolder.avatarIv);
			}
		}
	}

	private class NoticeViewHolder extends RecyclerView.ViewHolder {
		ImageView avatarIv;
		TextView nameTv;
		AutoTextView contentTv;
		TextView stateTv;
		Button stateBtn;

		private NoticeViewHolder(View itemView) {
			super(itemView);
			avatarIv = (ImageView) itemView.findViewById(R.id.item_notice_iv);
			nameTv = (TextView) itemView.findViewById(R.id.item_notice_name_tv);
			contentTv = (AutoTextView) itemView.findViewById(R.id.item_notice_content_tv);
			stateTv = (TextView) itemView.findViewById(R.id.item_notice_state_tv);
			stateBtn = (Button) itemView.findViewById(R.id.item_notice_state_btn);

			// The position is read at click time, so the notice matches the row's current place,
			// not its place at bind time.
			stateBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
					}
				}
			});

			itemView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (mLongListener != null) {
						// Returns the listener's answer so an unconsumed press is not swallowed.
						// With no listener it returns false.
						return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
					}
					return false;
				}
			});
		}
	}

	/**
	 * 按控件可用宽度对文本手动换行
	 */
	private String autoSplitText(final TextView tv) {
		final String rawText = tv.getText().toString(); // 原始文本
		final Paint tvPaint = tv.getPaint(); // paint，包含字体等信息
		// The width excludes horizontal padding and is compared with the paint's measured pixel
		// widths.
		final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); // 控件可用宽度

		// 将原始文本按行拆分
		String [] rawTextLines = rawText.replaceAll("\r", "").split("\n");
		StringBuilder sbNewText = new StringBuilder();
		for (String rawTextLine : rawTextLines) {
			if (tvPaint.measureText(rawTextLine) <= tvWidth) {
				// 如果整行宽度在控件可用宽度之内，就不处理了
				sbNewText.append(rawTextLine);
			} else {
				// 如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
				float lineWidth = 0;
				// Example: tvWidth 100 and characters 30 px wide. Three characters sum to 90 and
				// are kept. The fourth makes 120, so a newline is added, the width resets, and cnt
				// steps back to retry that character on the new line.
				for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
					char ch = rawTextLine.charAt(cnt);
					lineWidth += tvPaint.measureText(String.valueOf(ch));
					if (lineWidth <= tvWidth) {
						sbNewText.append(ch);
					} else {
						sbNewText.append("\n");
						lineWidth = 0;
						--cnt;
					}
				}
			}

			// Each source line gets a newline after it, including the last.
			sbNewText.append("\n");
		}

		// 把结尾多余的\n去掉
		if (!rawText.endsWith("\n")) {
			// For example, "ab" becomes "ab\n" and then "ab", while text that already ended with a
			// newline keeps it.
			sbNewText.deleteCharAt(sbNewText.length() - 1);
		}

		return sbNewText.toString();
	}
}
