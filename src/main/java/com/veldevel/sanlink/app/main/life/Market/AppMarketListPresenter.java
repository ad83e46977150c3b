/*
 * Loads one page of apps for a named category and hands it to the view. Each of the three public
 * methods subscribes the same kind of stream. A dummy Flowable.just(1) is mapped on the I/O
 * scheduler to AppMarketUtil.getUrlByAppTypeName plus DealJsonUtil.getAppList, and the resulting
 * list goes to mView.setAdapter on the main thread. doRefresh and doLoadMore also wait 1.5 s and
 * then close the refresh header or footer on success and failure alike. Every subscription is
 * added to the inherited mDisposable, so disposing it cancels pending loads.
 */
package com.veldevel.sanlink.app.main.life.Market;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.os.SystemClock;


import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.Market.view.IAppListView;
import com.veldevel.sanlink.app.main.life.util.DealJsonUtil;

import java.util.List;
import java.util.Map;

public class AppMarketListPresenter extends BasePresenter {
    private IAppListView mView;
    private Context mContext;

    public AppMarketListPresenter(Context context, IAppListView view) {
        super(context);
        this.mContext = context;
        this.mView = view;
    }


    /**
     * The URL is built on the caller's thread before the stream starts; only the fetch runs on the
     * I/O scheduler. The emitted 1 only triggers map and is ignored. If typeName matches no
     * category, getUrlByAppTypeName returns an empty URL.
     */
    public void getList(String typeName, final int currPage) {
        final String appTypeUrl = AppMarketUtil.getUrlByAppTypeName(mContext, typeName, currPage);
        mDisposable.add(Flowable.just(1).map(new Function<Integer, List<Map<String, String>>>() {
            @Override
            public List<Map<String, String>> apply(Integer integer) throws Exception {
                return DealJsonUtil.getAppList(appTypeUrl);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Map<String, String>>>() {
            @Override
            public void accept(List<Map<String, String>> list) throws Exception {
                mView.setAdapter(list);
            }
        }, new Consumer<Throwable>() {
            // The error consumer does nothing, so the view keeps its current list and no message
            // is shown.
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The current list stays as it is when the request fails.
            }
        }));
    }

    public void doRefresh(final String typeName, final int currPage) {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, List<Map<String, String>>>() {
                    @Override
                    public List<Map<String, String>> apply(Integer integer) throws Exception {
                        // This sleep runs on the I/O thread, so the UI is not blocked. It keeps
                        // the pull-to-refresh header visible for at least 1.5 s plus the fetch
                        // time.
                        SystemClock.sleep(1500);
                        // Unlike getList, the URL is built inside map, so the Context lookups here
                        // also run on the I/O thread.
                        return DealJsonUtil.getAppList(AppMarketUtil.getUrlByAppTypeName(mContext, typeName, currPage));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Map<String, String>>>() {
                    @Override
                    public void accept(List<Map<String, String>> list) throws Exception {
                        mView.setAdapter(list);
                        // The view may have no refresh view, hence the null check. The header is
                        // closed here and in the error consumer, so it never stays open after a
                        // reply or a failure.
                        if (mView.getRefreshView() != null) {
                            mView.getRefreshView().hideHeaderView();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mView.getRefreshView() != null) {
                            mView.getRefreshView().hideHeaderView();
                        }
                    }
                }));
    }

    /**
     * currPageSize is used as the page number, as currPage is in the other methods. For example, 3
     * ends the URL with "&page=3".
     */
    public void doLoadMore(final String typeName, final int currPageSize) {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, List<Map<String, String>>>() {
                    @Override
                    public List<Map<String, String>> apply(Integer integer) throws Exception {
                        SystemClock.sleep(1500);
                        return DealJsonUtil.getAppList(AppMarketUtil.getUrlByAppTypeName(mContext, typeName, currPageSize));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Map<String, String>>>() {
                    @Override
                    public void accept(List<Map<String, String>> list) throws Exception {
                        mView.setAdapter(list);
                        if (mView.getRefreshView() != null) {
                            // Load-more closes the footer rather than the header. It does this on
                            // both paths, so a failed load can be retried.
                            mView.getRefreshView().hideFooterView();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mView.getRefreshView() != null) {
                            mView.getRefreshView().hideFooterView();
                        }
                    }
                })
        );
    }
}
