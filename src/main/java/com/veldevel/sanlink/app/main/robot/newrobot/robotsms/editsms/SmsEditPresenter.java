/*
 * Keeps the light, action and motion values chosen on the edit screen and saves the SMS to the
 * local database. The constructor builds a bottom popup around a grid. doInit loads the stored SMS
 * by id and fills the values and their labels. showPop fills the grid from Constant's parallel
 * tables for the current picker, and a tap stores the picked data string through onSelect.
 * submitSave checks the content, then inserts or updates the row and returns the bean to the
 * calling activity.
 */
package com.veldevel.sanlink.app.main.robot.newrobot.robotsms.editsms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.ImojiBean;
import com.veldevel.sanlink.entity.RobotSmsBean;
import com.veldevel.sanlink.manager.db.DevFriendDbManger;

import java.util.ArrayList;

public class SmsEditPresenter extends BasePresenter {

    /**
     * Picker kinds, selected through setType; they also tag each grid item.
     */
    public static final int TYPE_LIGHT = 0;
    public static final int TYPE_ACTION = 1;
    public static final int TYPE_MOTION = 2;

    private ISmsEditView mEditView;

    private PopupWindow mVideoPop;
    private GridView mGridView;
    private ObjectAdapter mAdapter;

    private DevFriendDbManger mDBmanager;
    /**
     * SMS category read from the intent's "type" extra and written into the saved bean; it is
     * separate from mType, which only chooses the picker.
     */
    private int type = 0;
    private int mType;




    /**
     * Starting values used in add mode; the label lookups below replace any value they cannot find
     * with the first table entry.
     */
    private String colorValue = "[l:white]";
    private String actionValue = Constant.CMD_HAND_OPTIONS_DESCRIBE_DATA[0];
    private String motionValue = Constant.IMOJI_FACE_IMAGE_DATA[0];

    /**
     * The context must be the SmsEditActivity, because the popup code casts it. init runs here, so
     * the popup exists before any showPop call.
     */
    public SmsEditPresenter(Context context, ISmsEditView view) {
        super(context);
        this.mEditView = view;
        mDBmanager = DevFriendDbManger.getInstance(mContext);
        init();
    }
    /**
     * Uses only the parceled bean's id and reloads the row from the database. If no row is found,
     * it returns before reading the type, so the screen stays in add mode and type stays 0.
     */
    public void doInit(Intent intent){
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable("smsbean");
            if (parcelable != null) {
                RobotSmsBean smsBean = (RobotSmsBean) parcelable;
                RobotSmsBean data = mDBmanager.getRobotSmsBean(smsBean.getId());
                if(data==null){
                    return;
                }
                mEditView.setDefaultSms(data);
                colorValue = data.getColorValue();
                actionValue = data.getActionValue();
                motionValue = data.getMotionValue();

                // Each label lookup can also reset its value field to the first table entry when
                // the stored value is not in the table.
                mEditView.getLightView().setText(getColorText(colorValue));
                mEditView.getMotionView().setText(getMotionText(motionValue));
                mEditView.getActionView().setText(getActionText(actionValue));
            }
            type = bundle.getInt("type");
        }
    }

    public void setType(int type){
        this.mType = type;
    }
    /**
     * A transparent background together with focus and outside-touchable lets a tap outside close
     * the popup; closing always puts the activity's alpha back to 1.
     */
    private void init() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.bottom_view, null);
        mGridView = (GridView) v.findViewById(R.id.gridview);

        mVideoPop = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mVideoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtil.setAlpha((SmsEditActivity) mContext, 1f);
            }
        });
        mVideoPop.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.colorTransparent));
        mVideoPop.setFocusable(true);
        mVideoPop.setOutsideTouchable(true);
        mVideoPop.setAnimationStyle(R.style.PopBottom);
        mVideoPop.update();
    }

    /**
     * Each loop runs over the length of its first array and reads the matching index in the
     * others, so the parallel tables must be at least that long. Action items get no image, so the
     * adapter draws them as text-only cells.
     */
    public void showPop(View parent){
        ArrayList<ImojiBean> list = new ArrayList<>();
        if(mType == TYPE_LIGHT){
            for(int i=0; i<Constant.colors.length; i++){
                ImojiBean bean = new ImojiBean();
                bean.mImojiImage = Constant.colors[i];
                bean.mImojiName = Constant.colors_text[i];
                bean.type = mType;
                bean.data = Constant.colors_data[i];
                list.add(bean);
            }
        }else if(mType == TYPE_ACTION){
            int size = Constant.CMD_HAND_OPTIONS_DESCRIBE.length;
            for(int i=0; i<size; i++){
                ImojiBean bean = new ImojiBean();
                bean.mImojiName = Constant.CMD_HAND_OPTIONS_DESCRIBE[i];
                bean.type = mType;
                bean.data = Constant.CMD_HAND_OPTIONS_DESCRIBE_DATA[i];
                list.add(bean);
            }
        }else if(mType == TYPE_MOTION){
            int face2 = Constant.IMOJI_FACE_IMAGE2.length;
            for (int i = 0; i < face2; i++) {
                ImojiBean imoji = new ImojiBean();
                imoji.mImojiImage = Constant.IMOJI_FACE_IMAGE2[i];
                imoji.mImojiName = Constant.IMOJI_FACE_NAME2[i];
                imoji.data = Constant.IMOJI_FACE_IMAGE_DATA[i];
                imoji.type = mType;
                list.add(imoji);
            }
        }

        // A new adapter and click listener are made on every call, so the listener always reads
        // the list currently shown.
        mAdapter = new ObjectAdapter(mContext);
        mGridView.setAdapter(mAdapter);
        mAdapter.setDataList(list);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ImojiBean imojiBean = mAdapter.getItem(position);
                onSelect(imojiBean);
                dismissPop();
            }
        });

        // The screen is dimmed to 0.7 only when the popup actually opens; the dismiss listener
        // undoes it.
        if (mVideoPop != null && !mVideoPop.isShowing()) {
            ScreenUtil.setAlpha((SmsEditActivity) mContext, 0.7f);
            mVideoPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Stores the item's data string and shows its label for the open picker; any other mType
     * changes nothing.
     */
    private void onSelect(ImojiBean imojiBean) {

        switch (mType) {
            case TYPE_LIGHT:
                colorValue = imojiBean.data;
                mEditView.getLightView().setText(mContext.getString(imojiBean.mImojiName));
                break;
            case TYPE_ACTION:
                actionValue = imojiBean.data;
                mEditView.getActionView().setText(mContext.getString(imojiBean.mImojiName));
                break;
            case TYPE_MOTION:
                motionValue = imojiBean.data;
                mEditView.getMotionView().setText(mContext.getString(imojiBean.mImojiName));
                break;
        }
    }

    /**
     * Linear search in colors_data; a value that is not found, null included since equals(null) is
     * false, sets colorValue to the first entry and returns the first label.
     */
    public String getColorText(String value){
        for (int i = 0; i < Constant.colors_data.length; i++) {
            if (Constant.colors_data[i].equals(value)) {
                return mContext.getString(Constant.colors_text[i]);
            }
        }
        colorValue = Constant.colors_data[0];
        return mContext.getString(Constant.colors_text[0]);
    }

    /**
     * Same search-and-fallback as getColorText, run over the hand option tables and resetting
     * actionValue.
     */
    public String getActionText(String value){
        for (int i = 0; i < Constant.CMD_HAND_OPTIONS_DESCRIBE_DATA.length; i++) {
            if (Constant.CMD_HAND_OPTIONS_DESCRIBE_DATA[i].equals(value)) {
                return mContext.getString(Constant.CMD_HAND_OPTIONS_DESCRIBE[i]);
            }
        }
        actionValue = Constant.CMD_HAND_OPTIONS_DESCRIBE_DATA[0];
        return mContext.getString(Constant.CMD_HAND_OPTIONS_DESCRIBE[0]);
    }

    /**
     * Same search-and-fallback, run over the face tables and resetting motionValue.
     */
    public String getMotionText(String value){
        for (int i = 0; i < Constant.IMOJI_FACE_IMAGE_DATA.length; i++) {
            if (Constant.IMOJI_FACE_IMAGE_DATA[i].equals(value)) {
                return mContext.getString(Constant.IMOJI_FACE_NAME2[i]);
            }
        }
        motionValue = Constant.IMOJI_FACE_IMAGE_DATA[0];
        return mContext.getString(Constant.IMOJI_FACE_NAME2[0]);
    }
    public void dismissPop(){
        if (mVideoPop != null && mVideoPop.isShowing()) {
            mVideoPop.dismiss();
        }
    }

    public void submitSave(boolean isAdd, EditText mContentEditText){
        // Content that is blank once spaces are removed is rejected: "   " shows the empty-content
        // message, but a lone tab or newline passes, because only spaces are stripped.
        if(mContentEditText.getText() == null || TextUtils.isEmpty(mContentEditText.getText().toString())
                || TextUtils.isEmpty(mContentEditText.getText().toString().replace(" ", ""))){
            mEditView.show(mContext.getString(R.string.content_is_null));
        }else {
            RobotSmsBean data = null;
            if(isAdd){
                //添加
                data = new RobotSmsBean();
            }else {
                //更新
                data = mEditView.getDefaultSmsBean();
            }
            // Set to true only when the database call reports success.
            boolean state  = false;
            if(isAdd){
                //添加
                data.setDataId(1);
                data.setType(type);
                data.setContent(mContentEditText.getText().toString());

                // Each value is stored before its label lookup, so a value that falls back is
                // saved as it was while its label comes from the first entry.
                data.setActionValue(actionValue);
                data.setActionText(getActionText(actionValue));

                data.setColorValue(colorValue);
                data.setColorText(getColorText(colorValue));

                data.setMotionValue(motionValue);
                data.setMotionText(getMotionText(motionValue));

                // The insert result becomes the bean's id; -1 is treated as failure.
                data.setId(mDBmanager.insertRobotSms(data));
                state = data.getId() != -1L;

            }else {
                //更新
                data.setType(type);
                data.setContent(mContentEditText.getText().toString());

                // Here the lookup runs first, so a value that falls back is saved as the first
                // table entry.
                data.setActionText(getActionText(actionValue));
                data.setActionValue(actionValue);

                data.setColorText(getColorText(colorValue));
                data.setColorValue(colorValue);

                data.setMotionText(getMotionText(motionValue));
                data.setMotionValue(motionValue);

                int updatedRows = mDBmanager.updateRobotSms(data);
                // The update counts as a success when at least one row changed.
                state = updatedRows > 0 ? true : false;

            }
            if(!state){
                // The failure message joins the add or edit string with the fail string.
                mEditView.show( (isAdd?mContext.getString(R.string.add): mContext.getString(R.string.btn_edit))+ mContext.getString(R.string.string_fail));
            }else {
                // On success the saved bean goes back under "smsbean" with an "isAdd" flag, so the
                // caller can tell a new row from an edited one.
                Intent intent = new Intent();
                intent.putExtra("isAdd", isAdd);
                Bundle bundle = new Bundle();
                bundle.putParcelable("smsbean", data);
                intent.putExtras(bundle);

                ((Activity)mContext).setResult(Activity.RESULT_OK, intent);
                ((Activity)mContext).finish();
            }
        }
    }
}
