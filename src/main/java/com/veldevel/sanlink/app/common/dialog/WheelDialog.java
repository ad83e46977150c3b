/*
 * Shows a bottom-anchored picker with two LoopView wheels inside a separate inner Dialog, and
 * reports the chosen pair as one string through WheelDialogCallback. One of the init methods fills
 * the wheels: initTime pairs counts 1 to 30 with medication unit strings, initHours pairs hours 00
 * to 23 with minutes in steps of ten, and initJuestHours offers only whole hours on the left
 * wheel. The OK handler formats the result by wheelType, which setType or initJuestHours sets, and
 * setHours can then preselect positions. The optional "--" entries depend on canEmpty, which must
 * be set before the init call.
 */
package com.veldevel.sanlink.app.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.sanlink.R;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;

public class WheelDialog extends Dialog {
    /**
     * Chooses the OK formatting: TEXT joins the two items directly, TIME joins them with a colon,
     * and JUEST_HOUR uses the left item alone.
     */
    private int wheelType = WHEEL_TYPE_TEXT;

    public static final int WHEEL_TYPE_TEXT = 0x00;
    public static final int WHEEL_TYPE_TIME = 0x01;
    public static final int WHEEL_TYPE_JUEST_HOUR = 0x02;

    /**
     * When true, the hour and minute init methods put a "--" entry at index 0; it is read only
     * during those init calls.
     */
    private boolean canEmpty = true;

    /**
     * Every view lives in this inner dialog, and show and hide are routed to it rather than to the
     * inherited Dialog.
     */
    private Dialog dialog;
    private LoopView mLeftLoopView;
    private LoopView mRightLoopView;
    private Button okBtn;
    private TextView mLoopViewText,mLoopViewText2,titleView;
    private Context mContext;
    private ArrayList<String> leftData;
    private ArrayList<String> rightData;
    private WheelDialogCallback wheelDialogCallback;
    /**
     * Sets up the layout and forces the window to full width, content height, bottom gravity and
     * no decor padding; the wheels stay empty until an init method runs.
     */
    public WheelDialog(Context context) {
        super(context);
        mContext = context;
        dialog = new Dialog(context, R.style.alertView);
        dialog.setContentView(R.layout.dialog_dose);
        titleView = (TextView) dialog.findViewById(R.id.seek_dialog_title);
        okBtn = (Button) dialog.findViewById(R.id.seek_dialog_ok);
        mLeftLoopView = (LoopView) dialog.findViewById(R.id.loopView);
        mRightLoopView = (LoopView) dialog.findViewById(R.id.loopView2);
        mLoopViewText = (TextView) dialog.findViewById(R.id.loopViewText);
        mLoopViewText2 = (TextView) dialog.findViewById(R.id.loopViewText2);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback the click only hides the dialog. Otherwise both selected
                // items are read, so an init method must have filled leftData and rightData first.
                if(wheelDialogCallback != null){
                    int leftIndex = mLeftLoopView.getSelectedItem();
                    int rightIndex = mRightLoopView.getSelectedItem();
                    String leftStr = leftData.get(leftIndex);
                    String rightStr = rightData.get(rightIndex);
                    String str =String.format("%s%s",leftStr,rightStr);
                    if(wheelType == WHEEL_TYPE_TIME){
                        str =  String.format("%s:%s",leftStr,rightStr);
                        // Exactly one side set to "--", for example "08" with "--", is reported as
                        // null, and this path returns before hide, so the dialog stays up; both
                        // sides "--" pass through as "--:--".
                        if((leftStr.equals("--") && !rightStr.equals("--"))
                                || (!leftStr.equals("--") && rightStr.equals("--")) ){
                            wheelDialogCallback.callback(null);
                            return;
                        }
                    }else if(wheelType == WHEEL_TYPE_JUEST_HOUR){
                        str =  leftStr;
                        if( leftStr.equals("--") ){
                            wheelDialogCallback.callback(null);
                            dialog.hide();
                            return ;
                        }
                    }
                    wheelDialogCallback.callback(str);
                }
                dialog.hide();
            }
        });


        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        window.setGravity(Gravity.BOTTOM);
    }

    public void setType(int type){
        wheelType = type;
    }

    /**
     * The left wheel holds 1 to 30 as plain numbers and the right wheel holds the five unit
     * strings in resStr order, and both start at the first item. The labels above the wheels are
     * not changed here.
     */
    public void initTime(){

        leftData = new ArrayList<>();
        rightData = new ArrayList<>();

        int resStr[] = {
                R.string.smartlife_health_remind_medication_pian,
                R.string.smartlife_health_remind_medication_li,
                R.string.smartlife_health_remind_medication_ke,

                R.string.smartlife_health_remind_medication_ml,
                R.string.smartlife_health_remind_medication_bao
        };

        for (int i = 1; i <= 30; i++) {
            leftData.add("" + i);
        }

        for(int i = 0 ; i < resStr.length;i++){
            rightData.add(mContext.getString(resStr[i]));
        }

        mLeftLoopView.setItems(leftData);
        mRightLoopView.setItems(rightData);
        mLeftLoopView.setCurrentPosition(0);
        mRightLoopView.setCurrentPosition(0);
    }

    /**
     * With canEmpty true the left wheel has 25 items and the right wheel 7, each with "--" first;
     * with canEmpty false they have 24 and 6. Minutes run 00, 10 up to 50. wheelType is not set
     * here, so setType(WHEEL_TYPE_TIME) is needed to get a colon in the result.
     */
    public void initHours(){
        leftData = new ArrayList<>();
        rightData = new ArrayList<>();

        if( isCanEmpty() ) {
            leftData.add("--");
        }
        for (int i = 0; i < 24; i++) {
            leftData.add(String.format("%02d",i));
        }

        if( isCanEmpty() ) {
            rightData.add("--");
        }
        for (int i = 0; i < 6; i++) {
            rightData.add(String.format("%02d",i*10));
        }

        mLoopViewText.setText(R.string.pickerview_hours);
        mLoopViewText2.setText(R.string.pickerview_minutes);
        mLeftLoopView.setItems(leftData);
        mRightLoopView.setItems(rightData);
        mLeftLoopView.setCurrentPosition(0);
        mRightLoopView.setCurrentPosition(0);
    }

    /**
     * Sets wheelType itself and hides the right wheel and its label. The right list still gets six
     * "00" entries so the shared OK handler can read a selection from it.
     */
    public void initJuestHours(){
        leftData = new ArrayList<>();
        rightData = new ArrayList<>();
        wheelType = WHEEL_TYPE_JUEST_HOUR;

        if( isCanEmpty() ) {
            leftData.add("--");
        }

        for (int i = 0; i < 24; i++) {
            leftData.add(String.format("%02d:00",i)  );
        }
        for (int i = 0; i < 6; i++) {
            rightData.add(String.format("%02d",0));
        }
        mLoopViewText.setText(R.string.pickerview_hours);
        mLoopViewText2.setText(R.string.pickerview_minutes);
        mLoopViewText2.setVisibility(View.GONE);
        mLeftLoopView.setItems(leftData);
        mRightLoopView.setItems(rightData);
        mRightLoopView.setVisibility(View.GONE);
        mLeftLoopView.setCurrentPosition(0);
        mRightLoopView.setCurrentPosition(0);
    }

    /**
     * Hours are matched on the part before any colon, so both "07" and "07:00" match 7, and an
     * hour with no entry leaves the left wheel where it was. The minute is rounded down to a
     * multiple of ten, so 37 gives 30 and selects "30". Any entry that does not parse resets both
     * wheels to the first item.
     */
    public void setHours(int hour,int minute){
        try{
            if(leftData != null) {
                for (int i = 0; i < leftData.size(); i++) {
                    String str = leftData.get(i);
                    if (str.equals("--")) {
                        continue;
                    }

                    if (Integer.parseInt(str.split(":")[0]) == hour) {
                        mLeftLoopView.setCurrentPosition(i);
                        break;
                    }
                }
            }
            if(rightData != null) {
                for (int i = 0; i < rightData.size(); i++) {
                    String str = rightData.get(i);
                    if (str.equals("--")) {
                        continue;
                    }

                    if (Integer.parseInt(str) == Math.floor(minute / 10.0) * 10) {
                        mRightLoopView.setCurrentPosition(i);
                        return;
                    }
                }
            }
        }catch(Exception e){
            mLeftLoopView.setCurrentPosition(0);
            mRightLoopView.setCurrentPosition(0);
            ThrowableExtension.printStackTrace(e);
        }
    }

    public boolean isCanEmpty() {
        return canEmpty;
    }

    public void setCanEmpty(boolean canEmpty) {
        this.canEmpty = canEmpty;
    }

    public void setLeftLoopViewText(String text){
        if(mLoopViewText != null){
            mLoopViewText.setText(text);
        }
    }

    public void setRightLoopViewText(String text){
        if(mLoopViewText2 != null){
            mLoopViewText2.setText(text);
        }
    }

    public void setWheelDialogCallback(WheelDialogCallback wheelDialogCallback) {
        this.wheelDialogCallback = wheelDialogCallback;
    }

    public void setLeftListener(OnItemSelectedListener l) {
        mLeftLoopView.setListener(l);
    }

    public void setRightListener(OnItemSelectedListener l) {
        mRightLoopView.setListener(l);
    }

    public void setTitle(String title){
        if(titleView != null){
            titleView.setText( title );
        }
    }

    /**
     * Any exception from showing the inner dialog is printed rather than thrown.
     */
    @Override
    public void show() {
        try{
            dialog.show();
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void hide(){
        dialog.hide();
    }

    /**
     * Receives the formatted string, or null when the TIME or JUEST_HOUR rules reject the
     * selection.
     */
    public interface WheelDialogCallback {
        void callback(String str);
    }

}
