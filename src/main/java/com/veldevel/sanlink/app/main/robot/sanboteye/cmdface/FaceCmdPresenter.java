/*
 * Splits the expressions in Constant.IMOJI_FACE_IMAGE into pages of PAGE_SIZE entries. It builds
 * one ImojiPageFragment and one indicator dot per page and pushes them into the view. It also
 * sizes and places the dot grid to fit the page count. doInit runs the whole sequence, and the
 * view must already have its indicator adapter and callback set.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdface;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdface.imojipage.ImojiPageFragment;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.IndicatorBean;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;

public class FaceCmdPresenter extends BasePresenter {
    private IFaceCmdView mFaceView;
    /**
     * Expressions per page, so page start offsets are 0, 15, 30 and so on.
     */
    public static final int PAGE_SIZE=15;

    public FaceCmdPresenter(IFaceCmdView view, Context context) {
        super(context);
        mFaceView=view;
    }


    public void doInit(){
        initImojiFragment();
    }

    private  void initImojiFragment(){
        LogUtils.e(null,"initImojiFragment");
        int pageCount;
        // Ceiling division. 31 images give 31/15 = 2 with remainder 1, so 3 pages, while 30 images
        // give exactly 2.
        if(Constant.IMOJI_FACE_IMAGE.length%PAGE_SIZE==0){
            pageCount=Constant.IMOJI_FACE_IMAGE.length/PAGE_SIZE;
        }else{
            pageCount=Constant.IMOJI_FACE_IMAGE.length/PAGE_SIZE+1;
        }
        resetIndicatorGridView(pageCount);
        LogUtils.e(null,"PageCount="+pageCount);
        Fragment[] fragments = new Fragment[pageCount];
        ArrayList<IndicatorBean> mIndicatorList=new ArrayList<>();
        for(int i=0;i<fragments.length;i++){
            // Each page gets the view's callback and the slice starting at i*PAGE_SIZE. The last
            // slice may run past the array end, and the page presenter clamps it. Only the first
            // dot is selected, to match the pager's initial item 0.
            fragments[i]=new ImojiPageFragment();
            ((ImojiPageFragment)fragments[i]).setCallBack(mFaceView.getCallBack());
            ((ImojiPageFragment) fragments[i]).setDataIndex(i*PAGE_SIZE,PAGE_SIZE);
            IndicatorBean indicatorBean=new IndicatorBean();
            indicatorBean.isSelected=(i==0);
            mIndicatorList.add(indicatorBean);
        }
        // Pages go in first, then the dot list, then notifyData so the new dots are drawn.
        mFaceView.setImojiFragment(fragments);
        mFaceView.setIndicatorList(mIndicatorList);
        mFaceView.notifyData();
    }

    /**
     * One column per page keeps the dots in a single row. The width 10dp*(2n-1) leaves a dot-sized
     * gap between dots; for example, 3 pages give 5*10dp = 50dp. The grid is anchored
     * bottom-center with an 8dp margin.
     */
    private void resetIndicatorGridView(int columnCount){
        mFaceView.getIndicatorGridView().setNumColumns(columnCount);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width= ScreenUtil.dip2px(10f)*(2*columnCount-1);
        layoutParams.height=ScreenUtil.dip2px(10f);
        layoutParams.gravity= Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        layoutParams.bottomMargin=ScreenUtil.dip2px(8f);
        mFaceView.getIndicatorGridView().setLayoutParams(layoutParams);
    }
}
