/*
 * Requests a group's join QR code through IGroupQRCode and matches the asynchronous reply by
 * sequence number. It turns that reply into a bitmap and an expiry tip for the view. Bitmap
 * generation and saving run on the io scheduler and report back on the main thread, and each
 * subscription is held in mDisposable. The key from getSeq must stay registered until
 * createQRCodeResponse consumes it, or the reply is ignored.
 */
package com.veldevel.sanlink.app.main.message.chat.detail.groupqrcode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import com.veldevel.lib.util.BitmapUtil;
import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.net.GroupQRCode;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.model.GroupQRCodeImp;
import com.veldevel.sanlink.manager.model.biz.IGroupQRCode;

import java.util.Locale;

import org.reactivestreams.Subscription;

public class GroupQRCodePresenter extends BasePresenter {
	private static final String TAG = "GroupQRCodePresenter";
	private IGroupQRCode mIGroupQRCode;
	private IGroupQRCodeView mIGroupQRCodeView;
	private String mPath;

	private Bitmap mBitmap;

	public GroupQRCodePresenter(Context context, IGroupQRCodeView iGroupQRCodeView) {
		super(context);
		mIGroupQRCodeView = iGroupQRCodeView;
		mIGroupQRCode = new GroupQRCodeImp();
		createQRCodeRequest();
	}

	public void createQRCodeRequest() {
		int groupId = mIGroupQRCodeView.getGroupId();
		long seq = getSeq();
		// A nonzero return counts as failure: the key is removed at once so it does not linger,
		// and the view shows the matching error text.
		int result = mIGroupQRCode.createGroupQRCode(groupId, seq);
		if (result != 0) {
			removeKey(seq);
			mIGroupQRCodeView.onFailed(ErrorMsgManager.getString(mContext, result));
		}
		Log.i(TAG, "createQRCodeRequest, seq=" + seq + ",groupId=" + groupId);
	}

	public void createQRCodeResponse(int result, Object object, long seq) {
		Log.i(TAG, "createQRCodeResponse, result=" + result + ",seq=" + seq);

		// Replies that come after the screen starts finishing, or that carry an unknown sequence,
		// are dropped. Removing the key means a repeated reply is handled only once.
		if (isFinishing()) {
			return;
		}
		if (!containKey(seq)) {
			return;
		}
		removeKey(seq);

		if (result == 0) {
			GroupQRCode qrCode = null;
			if (object instanceof GroupQRCode) {
				qrCode = (GroupQRCode) object;
			}
			if (qrCode == null) {
				mIGroupQRCodeView.onFailed(ErrorMsgManager.getString(mContext, result));
			} else {
				String code = qrCode.getQrcode();
				// The scanned text carries a group_join: prefix; for example, code abc becomes
				// group_join:abc.
				code = String.format(Locale.getDefault(), "group_join:%s", code);

				createBitmap(code);

				int startTime = qrCode.getStartTime();
				int endTime = qrCode.getEndTime();

				// endTime is in seconds. Multiplying by 1000L gives milliseconds in long
				// arithmetic, because an int product such as 1700000000 * 1000 would overflow.
				String endTimeStr = DateUtil.getMonthDay(mContext, endTime * 1000L);

				String tip = String.format(Locale.getDefault(),
						mContext.getString(R.string.qh_group_qrcode_tip1), endTimeStr);
				mIGroupQRCodeView.setTip(tip);
			}
		} else {
			mIGroupQRCodeView.onFailed(ErrorMsgManager.getString(mContext, result));
		}
	}

	private void createBitmap(final String code) {
		Log.i(TAG, "createBitmap, qrcode=" + code);
		if (TextUtils.isEmpty(code)) {
			return;
		}
		// Flowable.empty() emits nothing, so the work sits in doOnSubscribe, which runs on the io
		// scheduler; doOnComplete then hands the result to the view on the main thread.
		mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
			@Override public void accept(Subscription subscription) throws Exception {
				int width = ScreenUtil.getWidth();
				int height = ScreenUtil.getHeight();
				int length = width > height ? height : width;
				// The code is a square four fifths of the shorter screen side; a 1080x1920 screen
				// gives 1080 * 4 / 5 = 864 pixels.
				length = length * 4 / 5;
				Log.i(TAG, "二维码, length=" + length);

				// The previous bitmap is recycled before it is replaced, so regenerating does not
				// keep its pixels allocated.
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
				}
				mBitmap = BitmapUtil.generateQRCode(code, length, length);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
			@Override public void run() throws Exception {
				mIGroupQRCodeView.setQRCodeView(mBitmap);
			}
		}).subscribe());
	}

	public void saveBitmap() {
		// The view is drawn on the calling thread before subscribing, and only the file write
		// moves to the io thread.
		final Bitmap bitmap = BitmapUtil.convertViewToBitmap(mIGroupQRCodeView.getView());
		mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
			@Override public void accept(Subscription subscription) throws Exception {
				mPath = BitmapUtil.writeBitmap(mContext, bitmap);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
			@Override public void run() throws Exception {
				// An empty path from writeBitmap counts as a failed save; otherwise the message
				// shows where the file went.
				if (TextUtils.isEmpty(mPath)) {
					mIGroupQRCodeView.onFailed(R.string.qh_failed_save);
				} else {
					String msg = String.format(Locale.getDefault(), "%s,path=%s",
							mContext.getString(R.string.qh_success_save), mPath);
					mIGroupQRCodeView.showMsg(msg);
				}
			}
		}).subscribe());

	}

}
