/*
 * Runs keyword searches over chats and friends on the IO thread and hands the results to the view
 * on the main thread. onRefresh queries from offset 0 and replaces the shown list through
 * setAdapter. onLoad passes the counts of rows already shown as offsets and appends through
 * addAdapter. The view's type decides which of the two queries run; with TYPE_ALL, chats are added
 * to the result list before friends. The queries sit in doOnSubscribe of an empty Flowable, so
 * they run on the subscribeOn scheduler, and the doOnComplete callback reaches the view on the
 * main thread only after they finish.
 */
package com.veldevel.sanlink.app.main.message.search;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.manager.model.SearchImp;
import com.veldevel.sanlink.manager.model.biz.ISearch;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscription;

public class SearchPresenter extends BasePresenter {
    private static final String TAG = "SearchPresenter";

    private ISearchView mISearchView;
    private ISearch mISearch;

    public SearchPresenter(Context context, ISearchView ISearchView) {
        super(context);
        mISearchView = ISearchView;
        // All queries go through this ISearch, built from the same context as the presenter.
        mISearch = new SearchImp(context);
    }

    public void onRefresh() {
        final String text = mISearchView.getText();
        final int type = mISearchView.getType();
        // An empty keyword shows a message and runs no query. onRefresh and onLoad use different
        // message resources.
        if (TextUtils.isEmpty(text)) {
            // 搜索内容为空
            mISearchView.onFailed(R.string.qh_not_empty);
            return;
        }
        // The list is filled on the IO thread and read in doOnComplete on the main thread.
        // Completion is delivered only after doOnSubscribe returns.
        final List<Object> list = new ArrayList<>();
        // Flowable.empty emits only completion, so doOnSubscribe runs the queries when the
        // subscription starts on Schedulers.io(). If a query throws, completion never comes and
        // the view is not updated.
        Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        if (type == SearchActivity.TYPE_CHAT || type == SearchActivity.TYPE_ALL) {
                            // Offset 0 starts a fresh search from the first match.
                            List<BaseChat> chatList = mISearch.getListByChat(text, 0);
                            if (chatList != null) {
                                list.addAll(chatList);
                            }
                        }
                        if (type == SearchActivity.TYPE_FRIEND || type == SearchActivity.TYPE_ALL) {
                            List<UserInfo> friendList = mISearch.getListByFriend(text, 0);
                            if (friendList != null) {
                                list.addAll(friendList);
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // The view gets the full list, which may be empty, and decides between
                        // showing rows and showing the tip.
                        mISearchView.setAdapter(list);
                    }
                })
                .subscribe();
    }

    public void onLoad() {
        final String text = mISearchView.getText();
        final int type = mISearchView.getType();
        // Captured before the query runs. Each query starts after the rows of its own kind shown:
        // 8 chats plus 5 friends shown passes 8 to the chat query and 5 to the friend query.
        final int count = mISearchView.getCount(BaseChat.class);
        final int friendCount = mISearchView.getCount(UserInfo.class);
        // The counts above are read before this check, on the calling thread, because they come
        // from the view's adapter.
        if (TextUtils.isEmpty(text)) {
            // 搜索内容为空
            mISearchView.onFailed(R.string.search_key_empty);
            return;
        }
        final List<Object> list = new ArrayList<>();
        Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        if (type == SearchActivity.TYPE_CHAT || type == SearchActivity.TYPE_ALL) {
                            List<BaseChat> chatList = mISearch.getListByChat(text, count);
                            if (chatList != null) {
                                list.addAll(chatList);
                            }
                        }
                        if (type == SearchActivity.TYPE_FRIEND || type == SearchActivity.TYPE_ALL) {
                            List<UserInfo> friendList = mISearch.getListByFriend(text, friendCount);
                            if (friendList != null) {
                                list.addAll(friendList);
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // An empty list here tells the view there are no more pages.
                        mISearchView.addAdapter(list);
                    }
                })
                .subscribe();
    }

}
