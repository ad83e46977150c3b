/*
 * Shows one page of face expressions in a GridView and sends the tapped one to the robot.
 * FaceCmdPresenter sets the slice and callback on each instance before it is shown. initData then
 * creates the adapter and ImojiPagePresenter, which reads the slice back through IImojiPageView
 * and fills mDataList in place. A tap passes the item's mImojiIndex to the presenter's
 * sendToRobot.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdface.imojipage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.entity.ImojiBean;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;

public class ImojiPageFragment extends BaseFragment implements AdapterView.OnItemClickListener,IImojiPageView {
    private GridView mImojiGridView;
    private ArrayList<ImojiBean> mDataList;
    private ImojiPageAdapter mAdapter;
    private FragmentCallBack mCallBack;
    private ImojiPagePresenter mPresenter;
    /**
     * 数据起始位置
     */
    private int mStartIndex;
    /**
     * Number of entries requested. The presenter cuts it short at the end of the expression
     * arrays.
     */
    private int mPageSize;
    public ImojiPageFragment() {
    }

    @Override
    public void show(String text) {
        super.showMsg(text);
    }

    /**
     * 给成员变量赋值
     */
    public void setDataIndex(int start,int pageSize){
        // The start is an offset into the shared expression arrays, for example 30 for the third
        // page when the page size is 15.
        mStartIndex= start;
        mPageSize=pageSize;
    }

    public void setCallBack(FragmentCallBack callBack) {
        this.mCallBack = callBack;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view= inflater.inflate(R.layout.fragment_imoji_page, container, false);
        mImojiGridView= (GridView) view.findViewById(R.id.imoji_gridview);
        return view;
    }

    @Override
    protected void initListener() {
        mImojiGridView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        mDataList=new ArrayList<>();
        mAdapter=new ImojiPageAdapter(mDataList,getContext());
        mImojiGridView.setAdapter(mAdapter);

        // The presenter is created after the adapter because its result later calls setImojiList
        // and notifyData, and both use mAdapter and mDataList.
        mPresenter=new ImojiPagePresenter(this,getActivity());
        mPresenter.doInit();
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void readData(Bundle savedInstanceState) {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.e(null,"position="+position);
        // The position indexes this page's list, and the value sent is the bean's own expression
        // index.
        mPresenter.sendToRobot(mDataList.get(position).mImojiIndex);
    }

    @Override
    public FragmentCallBack getCallBack() {
        return mCallBack;
    }

    @Override
    public void setImojiList(ArrayList<ImojiBean> dataList) {
        // A null list is ignored. Otherwise the contents are copied into the list the adapter
        // holds.
        if(dataList==null){
            return;
        }
        mDataList.clear();
        mDataList.addAll(dataList);
    }

    @Override
    public ArrayList<ImojiBean> getImojiList(){
        return mDataList;
    }

    @Override
    public void notifyData() {
       mAdapter.notifyDataSetChanged();
    }

    @Override
    public int getDataStartIndex() {
        return mStartIndex;
    }

    @Override
    public int getDataPageSize() {
        return mPageSize;
    }
}
