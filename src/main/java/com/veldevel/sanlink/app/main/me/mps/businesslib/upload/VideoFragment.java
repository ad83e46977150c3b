/*
 * Shows local videos as a checkable list and reports the current selection to the hosting
 * activity. initData creates the adapter and a VideoPresenter. The presenter loads the videos and
 * either pushes them back through setVideoList and updateUI or shows the empty layout through the
 * getters. Each item click flips that material's checked flag, collects every checked material and
 * passes them to the host's Callback with the code 2. The list view must be bound by initView
 * before initData and initListener use it.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.upload;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.app.main.me.mps.adapter.MaterUploadFragmentAdapter;
import com.veldevel.sanlink.app.main.me.mps.entity.Material;
import com.veldevel.sanlink.app.main.me.mps.MPSConstant;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BaseFragment implements AdapterView.OnItemClickListener, MaterUploadFragmentAdapter.Callback,IVideoView {
    private static final String TAG = "VideoFragment";
    private View view;

    /**
     * Starts empty and is replaced by the presenter's list; updateUI gives the adapter this same
     * list, so indexes match between the two.
     */
    private List<Material> mVideoList = new ArrayList<>();

    @Bind(R.id.mps_materatial_list)
    ListView mMpsMateratialList;
    @Bind(R.id.horn_list_null)
    RelativeLayout mNullLayout;
    @Bind(R.id.no_image)
    ImageView mNullImg;
    @Bind(R.id.text_null)
    TextView mNullText;

    private MaterUploadFragmentAdapter mAdapter;

    /**
     * Set only when the host activity implements Callback, and stays null otherwise.
     */
    private com.veldevel.sanlink.app.main.me.mps.businesslib.upload.Callback mCallBack; // 接口回调

    private VideoPresenter mPresenter;


    @Override
    protected void initReceiver() {

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_material_upload, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    protected void initListener() {
        mMpsMateratialList.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        mAdapter = getAdapter();
        mAdapter.setDataType(MPSConstant.TYPE_VIDEO);

        // A new presenter is created here every time, replacing any presenter made earlier through
        // getPresenter.
        mPresenter = new VideoPresenter(getActivity(),this);
        mMpsMateratialList.setAdapter(mAdapter);


        mPresenter.getVideo();
    }

    @Override
    public void setVideoList(List<Material> list) {
        mVideoList = list;
    }

    @Override
    public void updateUI() {
            // Skips the refresh if initData has not yet created the adapter.
            if (mAdapter != null) {
                mAdapter.setList(getList());
                mAdapter.notifyDataSetChanged();
            }
    }

    @Override
    public List<Material> getList() {
        return mVideoList;
    }

    @Override
    public ListView getListView() {
        return mMpsMateratialList;
    }

    @Override
    public RelativeLayout getNullLayout() {
        return mNullLayout;
    }

    @Override
    public ImageView getNullImg() {
        return mNullImg;
    }

    @Override
    public TextView getNullTv() {
        return mNullText;
    }

    @Override
    protected void readData(Bundle savedInstanceState) {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof com.veldevel.sanlink.app.main.me.mps.businesslib.upload.Callback) {
            mCallBack = (com.veldevel.sanlink.app.main.me.mps.businesslib.upload.Callback)context;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields once the fragment's view is destroyed.
        ButterKnife.unbind(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 单个视图的点击
        Material bean = mAdapter.getItem(position);
        // Toggling the model before recomputing the selection makes the reported list include this
        // click.
        bean.setChecked(!bean.isChecked());

        // 选中或者取消了
        onClickCheckBox(view);

        // Hands the toggled bean, its position and the list view to the adapter to refresh the
        // display.
        mAdapter.updateView(position, bean, mMpsMateratialList);
    }

    @Override
    public void onClickCheckBox(View view) {
        // 跟新完成按钮状态
        List<Material> list = new ArrayList<Material>();
        // With no videos the callback is not called at all.
        if (mVideoList != null && mVideoList.size() > 0) {
            for (int j = 0; j < mVideoList.size(); j++) {
                if (mVideoList.get(j).isChecked()) {
                    // Relies on the adapter holding the same list as mVideoList; for example,
                    // checking items 0 and 3 of five sends a list of two.
                    list.add(mAdapter.getItem(j));
                }
            }

            // 2 is the fixed code this fragment sends along with its selection.
            mCallBack.updateCompleteBtnStatus(2, list);
        }
    }
    public MaterUploadFragmentAdapter getAdapter() {
        // Created lazily, so getAdapter can be called before initData and both calls share one
        // instance.
        if (mAdapter == null) {
            mAdapter = new MaterUploadFragmentAdapter(getActivity(), this);
        }
        return mAdapter;
    }

    public VideoPresenter getPresenter() {
        if (mPresenter == null) {
            mPresenter = new VideoPresenter(getActivity(),this);
        }
        return mPresenter;
    }
}
