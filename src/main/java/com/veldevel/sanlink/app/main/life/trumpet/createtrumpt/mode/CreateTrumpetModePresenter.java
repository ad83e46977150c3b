/*
 * Moves from the mode-selection screen to either the text horn editor or the file list. It passes
 * the horn name under "horn_name" and finishes the current screen. The file route also adds the
 * chose_model string as "horn_mode", which FileListActivity reads and later hands on to the file
 * horn editor.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.detail.text.NewTextTrumpetActivity;
import com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.mode.filelistpage.FileListActivity;

public class CreateTrumpetModePresenter extends BasePresenter {
    private static final String TAG = "CreateTrumpetModePresenter";

    private Context mContext;
    private ICreateTrumpetModeView mICreateTrumpetModeView;


    public CreateTrumpetModePresenter(Context context, ICreateTrumpetModeView iCreateTrumpetModeView) {
        super(context);
        this.mContext = context;
        this.mICreateTrumpetModeView = iCreateTrumpetModeView;
    }

    public void init() {

    }


    /**
     * mContext must be an Activity, because it is cast in order to finish the selection screen
     * once the editor has started.
     */
    public void toTextTrumpetPage(String hornName){
        Intent intent = new Intent(mContext,NewTextTrumpetActivity.class);
        intent.putExtra("horn_name",hornName);
        mContext.startActivity(intent);
        ((Activity)mContext).finish();
    }

    public void toFileTrumpetPage(String hornName){
        Intent intent = new Intent(mContext,FileListActivity.class);
        intent.putExtra("horn_name",hornName);
        intent.putExtra("horn_mode",mContext.getString(R.string.chose_model));
        mContext.startActivity(intent);
        ((Activity)mContext).finish();
    }
}
