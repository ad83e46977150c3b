/*
 * Builds the six class-action items shown in the grid and sends the one the user confirms.
 * initData joins parallel string-resource arrays by index into ActionItem objects and hands the
 * list to the view. doAction stores the tapped item and opens a confirm dialog. The dialog's sure
 * button sends that stored item's id and send text under the CLASS_ACTION command through
 * LifeUtil.sendCmd. handResponse only hides the loading dialog.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import android.content.Context;
import android.view.View;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassActionPresenter extends BasePresenter {

    private int CLASS_ACTION = 0x200889;
    private IClassActionView iClassActionView;
    /**
     * Every array below is read with the same index as this one, so each needs at least as many
     * entries as actionId has, here six.
     */
    private int[] actionId = new int[]{0, 1, 2, 3, 4, 5};
    private int[] actionTitle = new int[]{R.string.class_action_0, R.string.class_action_1,
            R.string.class_action_2, R.string.class_action_3, R.string.class_action_4,
            R.string.class_action_5};

    private int[] colors = new int[]{R.string.class_action_color_0, R.string.class_action_color_1,
            R.string.class_action_color_2, R.string.class_action_color_3, R.string.class_action_color_4,
            R.string.class_action_color_5};
    private int[] motions = new int[]{R.string.class_action_motion_0, R.string.class_action_motion_1,
            R.string.class_action_motion_2, R.string.class_action_motion_3, R.string.class_action_motion_4,
            R.string.class_action_motion_5};
    private int[] tipTitle = new int[]{R.string.class_tip_0, R.string.class_tip_1,
            R.string.class_tip_2, R.string.class_tip_3, R.string.class_tip_4,
            R.string.class_tip_5};
    private int[] actionText = new int[]{R.string.class_action_0_text, R.string.class_action_1_text,
            R.string.class_action_2_text, R.string.class_action_3_text, R.string.class_action_4_text,
            R.string.class_action_5_text};
    private String data[] = new String[]{
            "[l:purple][f:smile][a:stand]", "[l:green][f:goodbye][a:byebye]",
            "[l:blue][f:kiss][a:shake]", "[l:pink][f:laughter][a:embrace]",
            "[l:yellow][f:angry][a:comeon]", "[l:white][f:prise][a:struggle]"};
    private ActionItem mActionItem;
    private RemindDialog mExitDialog;

    public ClassActionPresenter(Context context, IClassActionView view) {
        super(context);
        this.iClassActionView = view;
    }


    public void initData() {
        List<ActionItem> list = new ArrayList<>();
        // For index 2, the title is class_action_2 with class_action_color_2 in parentheses, and
        // the send text is class_action_2_text followed by data[2].
        for (int i = 0; i < actionId.length; i++) {
            ActionItem item = new ActionItem();
            item.setActionId(actionId[i]);
            // The tip line reads: the class action label, the tip, three spaces, the emoji label,
            // then the motion, with a colon after each label.
            String strTipTitle = String.format("%s: %s   %s: %s",
                    mContext.getString(R.string.class_action), mContext.getString(tipTitle[i]),
                    mContext.getString(R.string.qh_mps_emoji), mContext.getString(motions[i]));
            item.setTipTitle(strTipTitle);
            String strActionText = String.format("%s: %s",
                    mContext.getString(R.string.class_context), mContext.getString(actionText[i]));
            item.setActionText(strActionText);
            String strSendText = String.format("%s%s",
                    mContext.getString(actionText[i]), data[i]);
            item.setSendText(strSendText);
            item.setActionTitle(mContext.getString(actionTitle[i]));
            String strActionTitle =
                    mContext.getString(actionTitle[i]) + "(" +
                            mContext.getString(colors[i]) + ")";
            item.setActionTitleText(strActionTitle);
            list.add(item);
        }
        iClassActionView.setAdapter(list);
    }

    public void showActionDialog() {
        // The dialog is created once. Its sure button reads mActionItem when pressed, so it always
        // sends the item from the latest doAction call.
        if (mExitDialog == null) {
            mExitDialog = new RemindDialog(mContext);
            mExitDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExitDialog.dismiss();
                    sendAction();
                }
            });
        }
        mExitDialog.setDialogTitle(mActionItem.getActionTitleText());
        mExitDialog.setTipTitle(mActionItem.getTipTitle());
        mExitDialog.setDialogMessage(mActionItem.getActionText());
        mExitDialog.show();
    }

    public void sendAction() {
        // 组合Json数据
        Map<String, Object> params = new HashMap<>();
        TaskParams taskParams = new TaskParams();
        taskParams.setCmd(CLASS_ACTION);
        taskParams.setObject(params);
        long key = getSeq(taskParams);
        params.put("action_type", mActionItem.getActionId());
        params.put("action_text", mActionItem.getSendText());
        // A nonzero return is shown as an error message dialog; zero shows the loading dialog
        // until handResponse hides it.
        int ret = LifeUtil.sendCmd(taskParams, LifeConstant.CURRENT_UID, key, params, LifeConstant.CURRENT_COMPANY);
        if (ret != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, ret));
        } else {
            iClassActionView.showLoadding();
        }
    }

    public void doAction(ActionItem item) {
        // Without the callback's approval, no item is stored and no dialog is shown; the view gets
        // the course-empty message instead.
        if (!iClassActionView.getCallaback().isEnabled()) {
            iClassActionView.onFailed(mContext.getString(R.string.baby_teacher_course_empty_tip));
            return;
        }
        mActionItem = item;
        showActionDialog();
    }

    public void handResponse(JniResponse response) {
        // The response content is not read; any reply on action 26 ends the loading state.
        iClassActionView.hideLoadding();
    }
}
