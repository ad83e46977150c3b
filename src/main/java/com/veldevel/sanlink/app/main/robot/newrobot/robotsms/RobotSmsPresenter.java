/*
 * Loads the SMS entries of the view's type from the local database off the main thread and hands
 * them to the view, and drives the dialogs for acting on one entry. showOperateDialog records the
 * tapped position and entry in fields that the reused operation and delete dialogs read when
 * clicked, so those dialogs act on the latest tap. Entries missing a motion, action or color value
 * get defaults written back before the dialog opens. Edit opens the edit screen; a confirmed
 * delete removes the row from the database and then from the view.
 */
package com.veldevel.sanlink.app.main.robot.newrobot.robotsms;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.robot.newrobot.robotsms.editsms.SmsEditActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.RobotSmsBean;
import com.veldevel.sanlink.manager.db.DevFriendDbManger;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;

public class RobotSmsPresenter extends BasePresenter {
    private IRobotSmsView mEditView;
    private DevFriendDbManger mDevFriendManager;

    /**
     * Full screen width, read once in the constructor, used to stretch the bottom operation dialog
     * across the screen.
     */
    private int mScreenWidth;
    private Dialog mOperateDialog;
    /**
     * Position and entry of the last tapped row, set by showOperateDialog and read by the dialog
     * click handlers, which are built once and so cannot capture per-call arguments.
     */
    private int mClickPosition;
    private RemindDialog mDeleteSmartDialog;
    private RobotSmsBean mRobotSmsBean;
    private Dialog mAddDialog;

    public RobotSmsPresenter(Context context, IRobotSmsView editView) {
        super(context);
        this.mEditView = editView;
        mDevFriendManager = DevFriendDbManger.getInstance(mContext);
        mScreenWidth = ScreenUtil.getWidth();
    }

    public void doInit() {
        initQuickList();
    }

    private void initQuickList() {
        // Observable.just(1) only triggers the map, so the query runs on an io thread and
        // setQuickList runs on the main thread; the subscription is kept in mDisposable.
        mDisposable.add(Observable.just(1).map(new Function<Integer, ArrayList<RobotSmsBean>>() {
            @Override
            public ArrayList<RobotSmsBean> apply(Integer integer) throws Exception {
                return mDevFriendManager.queryRobotSms(mEditView.getType());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<RobotSmsBean>>() {
            @Override
            public void accept(ArrayList<RobotSmsBean> robotPhraseBeans) throws Exception {
                mEditView.setQuickList(robotPhraseBeans);
            }
        }));
    }

    public void showOperateDialog(int position, RobotSmsBean bean) {
        // Any empty motion, action or color value is filled and saved before the dialog opens, so
        // an entry later passed to the edit screen already carries defaults.
        if (TextUtils.isEmpty(bean.getActionValue()) || TextUtils.isEmpty(bean.getColorValue())
                || TextUtils.isEmpty(bean.getMotionValue())) {
            updateSms(bean, position);
        }

        mClickPosition = position;
        mRobotSmsBean = bean;
        // The dialog and its listeners are built on first use and reused on every later tap.
        if (mOperateDialog == null) {
            mOperateDialog = new Dialog(mContext, R.style.alertView);
            mOperateDialog.setContentView(R.layout.dialog_editphoto);
            mOperateDialog.setCancelable(true);
            mOperateDialog.setCanceledOnTouchOutside(true);
            Window window = mOperateDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = mScreenWidth;
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogAnim);
            window.setAttributes(lp);

            View rootView = mOperateDialog.findViewById(R.id.edit_photo_dialog);

            TextView edit = (TextView) rootView.findViewById(R.id.take_photo);
            edit.setText(mContext.getString(R.string.btn_edit));

            TextView delete = (TextView) rootView.findViewById(R.id.open_album);
            delete.setText(mContext.getString(R.string.delete));

            TextView cancel = (TextView) rootView.findViewById(R.id.cancel);


            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOperateDialog.dismiss();

                    // Uses the stored entry rather than a parameter, so it edits the most recently
                    // tapped one.
                    SmsEditActivity.gotoSmsEdit(mContext, mRobotSmsBean,mEditView.getType());
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOperateDialog.dismiss();
                    showDeleteDialog();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOperateDialog.dismiss();
                }
            });
        }
        mOperateDialog.show();
    }

    /**
     * Fills in default motion, action and color values, cycling through the defaults by position.
     */
    public void updateSms(RobotSmsBean mPhrase, int position) {
        // Reduces the position to position mod 7: for position 15, num is 2 and 15 - 14 gives 1,
        // while positions 0 to 6 are kept as they are.
        double num = Math.floor(((double) position) / 7.0D);
        if (position > 6) {
            position = (int) (position - 7 * num);
        }
        // An index still past the colors table falls back to 0; the hand and face tables are then
        // read at the same index.
        if (position >= Constant.colors_data.length) {
            position = 0;
        }
        String colors = Constant.colors_data[position];
        String hand = Constant.CMD_HAND_OPTIONS_DESCRIBE_DATA[position];
        String emoji = Constant.IMOJI_FACE_IMAGE_DATA[position];
        mPhrase.setMotionValue(emoji);
        mPhrase.setActionValue(hand);
        mPhrase.setColorValue(colors);
        // The bean is changed in place and then saved, so the caller's object carries the new
        // values as well as the database row.
        mDevFriendManager.updateRobotSms(mPhrase);
    }

    private void showDeleteDialog() {
        // Built once; the confirm listener reads mRobotSmsBean and mClickPosition at click time.
        if (mDeleteSmartDialog == null) {
            mDeleteSmartDialog = new RemindDialog(mContext);
            mDeleteSmartDialog.setDialogMessage(mContext.getString(R.string.delete_phrase));
            mDeleteSmartDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteSmartDialog.dismiss();
                    // No entry has been tapped yet, so there is nothing to delete.
                    if (mRobotSmsBean == null) {
                        return;
                    }
                    // The database row is deleted first, then the list row at the stored position
                    // is removed from the view.
                    mDevFriendManager.deleteRobotSms(mRobotSmsBean.getId());
                    mEditView.deleteItem(mClickPosition);
                }
            });
        }
        mDeleteSmartDialog.show();
    }

    public void showAddDialog(boolean isAdd, RobotSmsBean mPhrase) {
        // Built on the first call; both buttons only dismiss it, and later calls just retitle and
        // refill the same dialog.
        if (mAddDialog == null) {
            mAddDialog = new Dialog(mContext, R.style.alertView);
            mAddDialog.setContentView(R.layout.dialog_add_phrase);
            mAddDialog.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAddDialog.dismiss();
                }
            });
            mAddDialog.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAddDialog.dismiss();
                }
            });
            mAddDialog.setCanceledOnTouchOutside(true);
            mAddDialog.setCancelable(true);
        }
        TextView titleText = (TextView) mAddDialog.findViewById(R.id.dialog_title_id);
        titleText.setText(mContext.getString(isAdd ? R.string.add : R.string.btn_edit));
        // The text is set from the phrase when editing. In add mode the field is cleared.
        EditText editText = (EditText) mAddDialog.findViewById(R.id.content_text);
        // Editing with a null phrase leaves whatever text the reused field held from its last use.
        if (!isAdd && mPhrase != null) {
            editText.setText(mPhrase.getContent());
        } else if (isAdd) {
            editText.setText("");
        }
        mAddDialog.show();
    }

}
