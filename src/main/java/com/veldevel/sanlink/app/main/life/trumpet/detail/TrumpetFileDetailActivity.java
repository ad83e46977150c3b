/*
 * Drives the screen for editing one trumpet broadcast item: it shows the item's name, lets the
 * user pick a playback mode, opens a file list to swap the file, and offers a bottom popup for a
 * play-time value. initData reads the stored trumpet version and builds the presenter, which
 * starts loading only when the network is up. From then on the presenter calls back through the
 * IFileDetailView methods to fill labels, show the file popup, set the play time or finish the
 * screen. Local broadcasts with action "26" carry a JniResponse to the presenter, and one Handler
 * serves all delayed work until onDestroy clears it.
 */
package com.veldevel.sanlink.app.main.life.trumpet.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.mode.filelistpage.FileListActivity;
import com.veldevel.sanlink.app.main.life.trumpet.view.IFileDetailView;
import com.veldevel.sanlink.app.main.life.trumpet.view.SelectFilePopupWindow;
import com.veldevel.sanlink.app.main.life.view.MyDialog;
import com.veldevel.sanlink.entity.JniResponse;

/**
 * 大号广播编辑界面
 */

public class TrumpetFileDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
        , AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IFileDetailView{

    private Button btnSave;
    private TextView      titleName;
    private ImageView imgBack;
    /**
     * Five entries, filled in initPopWindow: indexes 0 to 3 are the preset time options and index
     * 4 is the cancel item.
     */
    private TextView[] mOffsetTimeViews;
    private Button btnTime;
    private ListView fileList;
    private TextView tvChooseMode,tvFileName;
    private PopupWindow mOffsetTimePop;

    private TrumpetFileDetailPresenter mPresenter;
    private MyDialog                   myDialog;
    private LinearLayout pptTimeLayout;
    private SelectFilePopupWindow mSelectFilePopupWindow;
    /**
     * Only the action "26" is forwarded to the presenter, which initData creates. Any other action
     * is ignored even though its "response" extra is still read.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
       @Override
       public void onReceive(Context context, Intent intent) {
           String action = intent.getAction();
           JniResponse rec = intent.getParcelableExtra("response");
           // This must match the action registered in initReceiver, so change both together.
           if (String.valueOf(26).equals(action)) {
               mPresenter.handleResponse(rec);
           }
       }
   };
    /**
     * Set to the activity itself in initView, and initReceiver depends on it. initPopWindow and
     * showTimePop cast it back to Activity for ScreenUtil.
     */
    private Context mContext;

    @Override
    protected void initView() {
        setContentView(R.layout.horn_file_detail);
        imgBack= (ImageView) findViewById(R.id.header_back_iv);
        titleName= (TextView) findViewById(R.id.header_title_tv);
        titleName.setVisibility(View.VISIBLE);
        tvChooseMode= (TextView) findViewById(R.id.tv_chose_model);
        btnSave = (Button) findViewById(R.id.edit_horn);
        tvFileName = ((TextView) findViewById(R.id.editSms));
        pptTimeLayout = (LinearLayout) findViewById(R.id.show_set_time);
        btnTime = (Button) findViewById(R.id.btn_set_ppt_playtime);

        mContext = this;
        // The title comes from the "hornName" extra and is later sent to FileListActivity as
        // "horn_name".
        titleName.setText(getIntent().getStringExtra("hornName"));
    }

    @Override
    protected void initListener() {
       imgBack.setOnClickListener(this);
        tvChooseMode.setOnClickListener(this);
        tvFileName.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnTime.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        // Registered with LocalBroadcastManager, so only in-process local broadcasts arrive.
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Read from shared preferences, with -1 when nothing is stored. Versions of 4 and above allow
     * the play-time row for file type 1.
     */
    private int trumpetVersion;

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The play-time row only becomes visible here, never hidden. For example, type 1 with
        // stored version 4 shows it, while type 1 with no stored version (-1) leaves the layout
        // default.
        int position = getIntent().getIntExtra("type", -1);
        initPopWindow();
        SharedPreferencesUtil inst = SharedPreferencesUtil.getInstance();
        inst.readSharedPreferences(mContext);
        trumpetVersion = inst.getValue("trumpetVersion", -1);
        //判断是否显示调整播放时间
        if(position == 1 && trumpetVersion >= 4){
            pptTimeLayout.setVisibility(View.VISIBLE);
        }

        // The presenter exists even when the network is down, but doInit only runs with a
        // connection, after the loading dialog appears.
        mPresenter = new TrumpetFileDetailPresenter(mContext,this);
        if (!LifeUtil.getNetworkStatus(mContext)) {
            ToastUtil.show(mContext, mContext.getString(R.string.network_error));
        } else {
            showDialog();
            mPresenter.doInit(getIntent());
        }
    }

    private void initPopWindow() {
        //时间pop
        View offsetTime = LayoutInflater.from(mContext).inflate(R.layout.pop_trumpet_ppt_offsettime,null);
        mOffsetTimeViews = new TextView[5];
        mOffsetTimeViews[0] = (TextView) offsetTime.findViewById(R.id.pop_time_1_tv);
        mOffsetTimeViews[1] = (TextView) offsetTime.findViewById(R.id.pop_time_2_tv);
        mOffsetTimeViews[2] = (TextView) offsetTime.findViewById(R.id.pop_time_3_tv);
        mOffsetTimeViews[3] = (TextView) offsetTime.findViewById(R.id.pop_time_4_tv);
        mOffsetTimeViews[4] = (TextView) offsetTime.findViewById(R.id.pop_offsettime_cancel_tv);
        // The popup is full width and wraps its content in height, and showTimePop anchors it to
        // the bottom centre.
        mOffsetTimePop = new PopupWindow(offsetTime, ViewGroup.LayoutParams.FILL_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        // This restores the full alpha that showTimePop dimmed to 0.7. It runs on every dismissal,
        // including outside touches and the back key.
        mOffsetTimePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtil.setAlpha((Activity) mContext,1);
            }
        });
        // A non-null background, together with being focusable and outside-touchable, lets a tap
        // outside the popup close it.
        mOffsetTimePop.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.colorTransparent));
        mOffsetTimePop.setFocusable(true);
        mOffsetTimePop.setOutsideTouchable(true);
        mOffsetTimePop.setAnimationStyle(R.style.PopBottom);
        mOffsetTimePop.update();
        // All five items, cancel included, route to onClick.
        for (TextView textView : mOffsetTimeViews) {
            textView.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_iv:
                this.finish();
                break;
            case R.id.tv_chose_model:
                mPresenter.getModeList(mBaseView);
                break;
            case R.id.editSms:
                // The current title and mode label text go to FileListActivity. The result comes
                // back in onActivityResult under EDIT_HORN_REQUEST.
                toFileTrumpetPage(titleName.getText().toString(), tvChooseMode.getText().toString());
                break;
            case R.id.edit_horn:
                // The loading dialog is shown before the presenter checks the playing state.
                showDialog();
                mPresenter.checkIsPlaying();
                break;
            case R.id.btn_set_ppt_playtime://调整ppt播放时间
                showTimePop(mBaseView);
                break;
            case R.id.pop_time_1_tv:
            case R.id.pop_time_2_tv:
            case R.id.pop_time_3_tv:
            case R.id.pop_time_4_tv:{
                dismissTimePop();
                // The option's label is copied verbatim into btnTime. getPlayTime later strips the
                // last character, so "10s" reads back as "10".
                String time = ((TextView) v).getText().toString();
                btnTime.setText(time);
                break;
            }
            case R.id.pop_offsettime_cancel_tv:
                dismissTimePop();
                break;
        }

    }

    public void showTimePop(View view){
        // This guard stops a second show while the popup is open, and with it a second dimming.
        if(mOffsetTimePop != null && !mOffsetTimePop.isShowing()){
            ScreenUtil.setAlpha((Activity) mContext,0.7f);
            mOffsetTimePop.showAtLocation(view,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
        }
    }

    public void dismissTimePop(){
        if(mOffsetTimePop != null && mOffsetTimePop.isShowing()){
            mOffsetTimePop.dismiss();
        }
    }

    /**
     * Loads model data through the presenter, then builds a MyDialog from dialog_list. It attaches
     * the presenter's model adapter to the dialog's list only if both exist, and routes row taps
     * to onItemClick.
     */
    private void onGetModel() {
        mPresenter.getModelData();
        myDialog = new MyDialog(this);
        myDialog.setOKHide(true);
        myDialog.onInitDialog(R.layout.dialog_list);
        myDialog.setContent(getString(R.string.model_list));
        fileList = (ListView) myDialog.getDialog().findViewById(R.id.veldevelList);
        if (fileList != null && mPresenter.initModelAdapter() != null) {
            fileList.setAdapter(mPresenter.initModelAdapter());
            fileList.setOnItemClickListener(this);
        }
        myDialog.show();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's view id tells the source apart: id 0 is a row in the file popup, and model_id
        // is a row in the model dialog. Both paths restore alpha before handing the position to
        // the presenter.
        if (view.getId() == 0) {
            LifeUtil.backgroundAlpha(this, 1f);
            if (mSelectFilePopupWindow != null) {
                mSelectFilePopupWindow.dismiss();
            }
            mPresenter.doItemClickFile(position);
        }

        if (view.getId() == R.id.model_id) {
            if (myDialog != null) {
                myDialog.dismiss();
            }
            LifeUtil.backgroundAlpha(this, 1f);
            mPresenter.doItemClickMode(position);
        }

    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void delayFinishActivity() {
        // Finishing waits 1500 ms on the shared handler. onDestroy removes the callback if the
        // screen goes away first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    @Override
    public void setTimeVisible() {
        // This only ever shows the row, and onActivityResult is the only place that hides it.
        if(pptTimeLayout.getVisibility() != View.VISIBLE)
            pptTimeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFileDialog() {
        // The popup receives this activity twice as a listener, together with the presenter's
        // adapter, list data and load-more view.
        mSelectFilePopupWindow = new SelectFilePopupWindow(this,
                this, this, mPresenter.getAdapter(), mPresenter.getListData(), mPresenter.getLoadView());

        mSelectFilePopupWindow.showAtLocation((View) this.findViewById(R.id.ll_all),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


        // Touches on the root layout go to onTouch, which may close the popup and restore alpha.
        this.findViewById(R.id.ll_all).setOnTouchListener(this);
        if (mSelectFilePopupWindow.isShowing()) {
            tvFileName.setEnabled(true);
        }
        // The background is dimmed to 0.5, and onItemClick or onTouch set it back to 1.
        LifeUtil.backgroundAlpha(this, 0.5f);
    }

    @Override
    public TextView getTextView() {
        return tvFileName;
    }



    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mPresenter.doScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mPresenter.doSrcoll(firstVisibleItem, visibleItemCount);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This dismisses only when the popup reports it is not showing. Returning false lets the
        // touch continue to normal handling.
        if (mSelectFilePopupWindow != null && !mSelectFilePopupWindow.isShowing()) {
            LifeUtil.backgroundAlpha(this, 1f);
            mSelectFilePopupWindow.dismiss();
        }
        return false;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public TextView getTvMode() {
        return tvChooseMode;
    }


    /**
     * One Handler is shared by delayFinishActivity, loadNoMore and the presenter through
     * getHandler. It is bound to the looper of the thread that constructs the activity, and
     * onDestroy clears and nulls it.
     */
    private Handler handler = new Handler();

    @Override
    public View initLoadMoreView() {
        // The footer starts hidden, and loadNoMore reveals it briefly.
        final View inflate = getLayoutInflater().inflate(R.layout.horn_load_more_layout,null);
        inflate.setVisibility(View.GONE);
        return inflate;
    }

    @Override
    public void loadNoMore(final View loadMoreView) {
        // The footer shows the "no more" text with the progress view hidden, then hides again
        // after 3000 ms.
        loadMoreView.setVisibility(View.VISIBLE);
        ((TextView)loadMoreView.findViewById(R.id.tv_load)).setText(R.string.no_more);
        loadMoreView.findViewById(R.id.progress_load).setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreView.setVisibility(View.GONE);
            }
        },3000);
    }


    @Override
    public void setPlayTime(String time) {
        // The "s" suffix is added only while the row is visible: "5" becomes "5s", and getPlayTime
        // returns "5". An empty time hides the button whether or not the row is visible.
        if(pptTimeLayout.getVisibility() == View.VISIBLE && btnTime != null){
            btnTime.setText(time + "s");
        }
        if(TextUtils.isEmpty(time)){
            btnTime.setVisibility(View.GONE);
        }
    }


    @Override
    public String getPlayTime() {
        return btnTime.getText().toString().substring(0,btnTime.getText().length() - 1);
    }

    @Override
    public LinearLayout getTimeLayout() {
        return pptTimeLayout;
    }

    @Override
    public void showModeContent(int mode) {
        String content;
        // Modes 1 to 7 pick matching strings, and any other value falls back to model_content_1.
        // For example, mode 9 shows the same text as mode 1, after the model_already_chosed
        // prefix.
        switch (mode){
            case 1:
                content = getString(R.string.model_content_1);
                break;
            case 2:
                content = getString(R.string.model_content_2);
                break;
            case 3:
                content = getString(R.string.model_content_3);
                break;
            case 4:
                content = getString(R.string.model_content_4);
                break;
            case 5:
                content = getString(R.string.model_content_5);
                break;
            case 6:
                content = getString(R.string.model_content_6);
                break;
            case 7:
                content = getString(R.string.model_content_7);
                break;
            default:
                content = getString(R.string.model_content_1);
                break;
        }
        tvChooseMode.setText(getString(R.string.model_already_chosed)+content);

    }

    /**
     * This request code ties toFileTrumpetPage to onActivityResult.
     */
    private static final int EDIT_HORN_REQUEST = 200;
    private void toFileTrumpetPage(String name, String mode) {
        Intent intent = new Intent(mContext,FileListActivity.class);
        intent.putExtra("horn_name",name);
        intent.putExtra("horn_mode",mode);
        intent.putExtra("edit",true);
        startActivityForResult(intent,EDIT_HORN_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for this request is handled, and other results leave the screen
        // unchanged.
        if(requestCode == EDIT_HORN_REQUEST && resultCode == RESULT_OK){
            // 编辑返回 传递编辑后的type和文件名
            data.getIntExtra("edit_id", -1);
            // The type arrives as a string and is parsed to int. The name replaces the file label
            // only when it is non-empty.
            int editType = Integer.parseInt(data.getStringExtra("edit_type"));
            String editName = data.getStringExtra("edit_name");
            String editPath = data.getStringExtra("edit_path");
            if(!TextUtils.isEmpty(editName)){
                tvFileName.setText(editName);
            }
            //判断是否显示调整播放时间
            if(editType == 1 && trumpetVersion >= 4){
                pptTimeLayout.setVisibility(View.VISIBLE);
            }else{
                pptTimeLayout.setVisibility(View.GONE);
            }
            // The presenter keeps the edited type and path for the later save.
            mPresenter.setEditFile(editType,editPath);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Popups and the dialog close first, then the receiver is unregistered. Pending handler
        // callbacks are dropped so a delayed finish or footer hide cannot run, and only after that
        // is the presenter closed.
        dismissTimePop();
        dismissDialog();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (mPresenter != null) {
            mPresenter.close();
        }
    }

    @Override
    public boolean showToast() {
        return super.isVisible();
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }
}
