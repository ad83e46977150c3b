/*
 * Builds the album grid from the open SDK's CommonRequest calls. It sets up a three-column grid,
 * attaches an adapter over a list of maps, and fills that list in the background. A first request
 * fetches recommended categories and asks for four albums from each of four chosen ids. Scrolling
 * to the end fetches four more categories the same way. Each album becomes one map, and the
 * adapter is refreshed only when the list reaches 16 or 32 entries, after that block is sorted by
 * category order.
 */
package com.veldevel.sanlink.app.main.life.ximalaya;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.adapter.XimalayaRecycleViewAdapter;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.category.HumanRecommendCategory;
import com.ximalaya.ting.android.opensdk.model.category.HumanRecommendCategoryList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Subscription;

public class XimalayaPresenter extends BasePresenter {
    private Context mContext;
    private IXimalayaView mXimalayaView;
    /**
     * Rebuilt on every initData, so after refreshPage, onSrcolled reads positions from the new
     * one.
     */
    private GridLayoutManager layoutManager;
    private XimalayaRecycleViewAdapter mAdapter;
    /**
     * Handed to the adapter; each category adds four entries, and the grid refreshes only at 16 or
     * 32 entries.
     */
    private List<Map<String, Object>> listItem;
    private int[] categorys;
    private int TOAST_COUNT = 0;
    /**
     * Keeps a second loadMoreData from being sent; it is set in onSrcolled and cleared only in
     * loadMoreData's error path.
     */
    private boolean isLoading = false;

    /**
     * Building the presenter at once shows the dialog, wires the grid and starts the first
     * request, so the view's list widget must already exist.
     */
    public XimalayaPresenter(Context context, IXimalayaView mXimalayaView) {
        super(context);
        this.mContext = context;
        this.mXimalayaView = mXimalayaView;
        categorys = new int[]{R.string.keeper_listen_novel, R.string.keeper_talkshow_1, R.string.keeper_amuesment,
                R.string.keeper_music_1, R.string.keeper_history_1, R.string.keeper_boardcast_1,
                R.string.keeper_kid_story_1, R.string.keeper_travel_1};
        listItem = new ArrayList<>();
        initData();
    }

    private void initData() {
        mXimalayaView.showXimaDialog();
        // Three spans per row: with the lookup below, positions 0, 4 and 8 take a full row, and
        // the three positions after each share one row, e.g. 1, 2 and 3 side by side.
        layoutManager = new GridLayoutManager(mContext, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position % 4 == 0) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        mXimalayaView.getRecycleView().setLayoutManager(layoutManager);
        mXimalayaView.getRecycleView().setHasFixedSize(true);

        mXimalayaView.getRecycleView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        mAdapter = new XimalayaRecycleViewAdapter(mContext, listItem, categorys);
        mXimalayaView.getRecycleView().setAdapter(mAdapter);
        getData();
    }

    public void getData() {
        // Flowable.empty only carries the work between threads: subscribeOn(io) runs the
        // doOnSubscribe network check and the category request off the main thread, and observeOn
        // delivers the completion on the main thread.
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription ignored) throws Exception {
                if (LifeUtil.getNetworkStatus(mContext)) {
                    getAdapterData();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                // The offline branch closes the dialog here because no request was sent, so no
                // callback will close it.
                if (!LifeUtil.getNetworkStatus(mContext)) {
                    mXimalayaView.closeXimaDialog();
                    ToastUtil.show(mContext, mContext.getString(R.string.network_error));
                }
            }
        }).subscribe());

    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sort", "asc");
        CommonRequest.getRecommendCategory(map, new IDataCallBack<HumanRecommendCategoryList>() {
                    @Override
                    public void onSuccess(HumanRecommendCategoryList list) {
                        for (HumanRecommendCategory category : list.getCategories()) {
                            long id = category.getCategoryId();
                            // The second page expands only these four ids, each through getList,
                            // which asks for four albums apiece.
                            if (id == 6 || id == 9 || id == 15 || id == 22) {
                                getList(category);
                            }
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        isLoading = false;
                        ToastUtil.show(mContext, mContext.getString(R.string.network_error));
                    }
                }
        );

    }

    /**
     * 第一页数据
     */
    private void getAdapterData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sort", "asc");
        CommonRequest.getRecommendCategory(map, new IDataCallBack<HumanRecommendCategoryList>() {
                    @Override
                    public void onSuccess(HumanRecommendCategoryList list) {
                        for (HumanRecommendCategory category : list.getCategories()) {
                            long id = category.getCategoryId();
                            // If all four ids are present and each returns four albums, the list
                            // reaches 16, the first block the grid shows.
                            if (id == 2 || id == 3 || id == 4 || id == 12) {
                                getList(category);
                            }
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        mXimalayaView.closeXimaDialog();
                        // Code 1009 reruns the whole getData path, network check included; any
                        // other code only closes the dialog and, when offline, shows the toast.
                        if (i == 1009) {
                            getData();
                        }
                        if (!LifeUtil.getNetworkStatus(mContext)) {
                            ToastUtil.show(mContext, mContext.getString(R.string.network_error));
                        }
                    }
                }
        );

    }

    public void refreshPage() {
        // Clearing first keeps old entries from counting toward the 16 and 32 marks of the new
        // load.
        listItem.clear();
        initData();
    }

    public void getList(final HumanRecommendCategory mHca) {
        Map map = new HashMap();
        map.put("category_id", "" + mHca.getCategoryId());
        // Four albums from the first page of each category, the block size the 16-entry marks
        // depend on.
        map.put("count", String.valueOf(4));
        map.put("page", "1");
        CommonRequest.getAlbums(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {

                // Each answer closes the dialog, the first one included, while other categories
                // may still be loading.
                mXimalayaView.closeXimaDialog();
                // A failed category comes here from onError with no list and no albums to add.
                for (Album album : albumList != null ? albumList.getAlbums() : new ArrayList<Album>()) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("albumId", album.getId());
                    item.put("albumIntro", album.getAlbumIntro());
                    item.put("albumTitle", album.getAlbumTitle());
                    // categoryId comes from the returned list, while orderNum and categoryName
                    // come from the requested category.
                    item.put("categoryId", albumList.getCategoryId());
                    item.put("albumTag", album.getAlbumTags());
                    item.put("orderNum", mHca.getOrderNum());
                    item.put("categoryName", mHca.getCategoryName());
                    item.put("albumURL", album.getCoverUrlLarge());
                    listItem.add(item);
                }
                // The adapter is notified only when the count lands exactly on 16 or 32, e.g. four
                // answers of four give 4, 8, 12, 16, and only the last one refreshes.
                int layoutSize = 16;
                if (listItem.size() % layoutSize == 0 && listItem.size() <= 32) {
                    int size = listItem.size();
                    // At 16 the whole list is sorted by orderNum ascending, so categories appear
                    // in that order whatever order their answers came in; Collections.sort is
                    // stable, so each category keeps its albums in arrival order.
                    if (size == layoutSize) {
                        Collections.sort(listItem, new Comparator<Map<String, Object>>() {
                            @Override
                            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                                int num1 = (int) o1.get("orderNum");
                                int num2 = (int) o2.get("orderNum");

                                if (num1 > num2) {
                                    return 1;
                                } else if (num1 == num2) {
                                    return 0;
                                }
                                return -1;
                            }
                        });
                    }
                    // At 32 only entries 16 to 31 are copied out, sorted the same way and written
                    // back, so the first block keeps its place.
                    if (size == (layoutSize * 2)) {
                        List<Map<String, Object>> mList = new ArrayList<>();
                        for (int j = layoutSize; j < (layoutSize * 2); j++) {
                            mList.add(listItem.get(j));
                        }
                        if (mList.size() == layoutSize) {
                            Collections.sort(mList, new Comparator<Map<String, Object>>() {
                                @Override
                                public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                                    int num1 = (int) o1.get("orderNum");
                                    int num2 = (int) o2.get("orderNum");

                                    if (num1 > num2) {
                                        return 1;
                                    } else if (num1 == num2) {
                                        return 0;
                                    }
                                    return -1;
                                }
                            });
                        }
                        for (int n = 0, index = layoutSize; n < layoutSize; n++, index++) {
                            Map<String, Object> item = mList.get(n);
                            listItem.set(index, item);
                        }
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                        mAdapter.notifyItemRemoved(mAdapter.getItemCount());
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                // A failed category still counts as answered: it takes its four items, empty, so
                // its block of 16 fills and the grid shows what came, each under its own header.
                for (int j = 0; j < 4; j++) {
                    Map<String, Object> item = new HashMap<>();
                    // Placeholders carry only an empty title and the category's orderNum, which
                    // puts them in that category's place when the block is sorted.
                    item.put("albumTitle", "");
                    item.put("orderNum", mHca.getOrderNum());
                    listItem.add(item);
                }
                ToastUtil.show(mContext, mContext.getString(R.string.network_error));
                // Passing null reuses the success path to close the dialog and run the 16/32 check
                // on the four placeholders.
                onSuccess(null);
            }
        });
    }

    public void onSrcolled() {
        // While offline, each scroll event shows the toast again and returns before any paging.
        if (!LifeUtil.getNetworkStatus(mContext)) {
            ToastUtil.show(mContext, mContext.getString(R.string.network_error));
            mAdapter.notifyItemRemoved(mAdapter.getItemCount());
            return;
        }
        // Paging starts only when the last item is visible, e.g. with 17 items the last visible
        // position must be 16.
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if (lastVisibleItemPosition + 1 == layoutManager.getItemCount()) {
            // From position 32 on, no further request is made; the adapter's setLayout is called
            // instead and isLoading is set.
            if (lastVisibleItemPosition >= 32) {
                TOAST_COUNT += 1;
                mAdapter.setLayout();
                isLoading = true;
            } else {
                // isLoading is never cleared here, so loadMoreData is requested again only after a
                // failed category request.
                if (!isLoading) {
                    loadMoreData();
                    isLoading = true;
                }
            }
        }
    }
}
