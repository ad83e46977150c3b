/*
 * Shows the device's local photos as a checkable list for the album tab of the upload screen, and
 * reports the selection to the host activity. initData builds the adapter and an AlbumPresenter,
 * which loads photos in the background and returns them through setAlbumList and updateUI, or
 * shows the empty-state views instead. A row tap flips its checked flag, gathers every checked
 * item and sends them with type 1 to the host's updateCompleteBtnStatus.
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

public class AlbumFragment extends BaseFragment implements AdapterView.OnItemClickListener, MaterUploadFragmentAdapter.Callback, IAlbumView {
    private static final String TAG = "AlbumFragment";

    @Bind(R.id.mps_materatial_list)
    ListView mMpsMateratialList;
    @Bind(R.id.horn_list_null)
    RelativeLayout mNullLayout;
    @Bind(R.id.no_image)
    ImageView mNullImg;
    @Bind(R.id.text_null)
    TextView mNullText;

    /**
     * Starts as an empty list so getList and the selection scan work before loading; setAlbumList
     * later replaces the reference.
     */
    private List<Material> mAlbumList = new ArrayList<>();
    private MaterUploadFragmentAdapter mAdapter;
    private View view;
    /**
     * Set in onAttach only when the host implements Callback; otherwise it stays null.
     */
    private com.veldevel.sanlink.app.main.me.mps.businesslib.upload.Callback mCallBack;
    private AlbumPresenter mPresenter;


    @Override
    protected void readData(Bundle data) {

    }

    @Override
    protected void saveData(Bundle outState) {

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
        showDialog();
        // Goes through getAdapter, so an adapter the activity already created that way is kept
        // rather than replaced.
        mAdapter = getAdapter();
        mAdapter.setDataType(MPSConstant.TYPE_ALBUM);
        mPresenter = new AlbumPresenter(getActivity(), this);
        mMpsMateratialList.setAdapter(mAdapter);
        mPresenter.getPhoto();
    }

    @Override
    protected void initReceiver() {

    }


    @Override
    public void setAlbumList(List<Material> albumList) {
        // Keeps the presenter's list itself, not a copy, so the presenter and this fragment read
        // the same checked flags.
        this.mAlbumList = albumList;
    }

    @Override
    public void updateUI() {
        // Does nothing until initData has created the adapter.
        if (mAdapter != null) {
            mAdapter.setList(getList());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public List<Material> getList() {
        return mAlbumList;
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
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof com.veldevel.sanlink.app.main.me.mps.businesslib.upload.Callback) {
            mCallBack = (com.veldevel.sanlink.app.main.me.mps.businesslib.upload.Callback) context;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips the tapped item's flag, then recounts the selection and redraws so the row shows
        // its new state.
        Material material = mAdapter.getItem(position);
        material.setChecked(!material.isChecked());
        onClickCheckBox(view);
        updateUI();

    }


    @Override
    public void onClickCheckBox(View view) {
        // Collects checked items by index, taking each one from the adapter at the same position,
        // and sends them with type 1. E.g., with items 0 and 2 of four checked, the host gets a
        // two-item list; with a null or empty list nothing is sent.
        List<Material> checkedAlbum = new ArrayList<>();
        if (mAlbumList != null && mAlbumList.size() > 0) {
            for (int i = 0; i < mAlbumList.size(); i++) {
                if (mAlbumList.get(i).isChecked()) {
                    checkedAlbum.add(mAdapter.getItem(i));
                }
            }
            mCallBack.updateCompleteBtnStatus(1, checkedAlbum);
        }
    }

    /**
     * Lazily creates the adapter so the activity can read its list even before initData runs.
     */
    public MaterUploadFragmentAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new MaterUploadFragmentAdapter(getActivity(), this);
        }
        return mAdapter;
    }

    /**
     * Lazily creates a presenter so the activity's resetData can call resetList whether or not
     * initData has run.
     */
    public AlbumPresenter getPresenter() {
        if (mPresenter == null) {
            mPresenter = new AlbumPresenter(getActivity(), this);
        }
        return mPresenter;
    }

}
