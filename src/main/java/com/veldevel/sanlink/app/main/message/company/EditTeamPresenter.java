/*
 * Drives a team edit screen: it validates and sends a rename and size change, loads the stored
 * company row, and lets the current user leave the company. Network and database work runs off the
 * main thread in RxJava chains added to mDisposable, and results reach the view on the main
 * thread. Two-step flows share the companyId field: doUpdate sets it before handleUpdateResult
 * writes the local row, and the local delete after handDelete reads it too.
 */
package com.veldevel.sanlink.app.main.message.company;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.AppUtil;
import com.veldevel.net.CompanyUpdateInfo;
import com.veldevel.net.DeleteCompanyMember;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;

import java.util.ArrayList;

import org.reactivestreams.Subscription;

public class EditTeamPresenter extends BasePresenter {
    private Context mContext;
    private IEditTeamView mIEditTeamView;
    private CompanyDBManager companyDBManager;
    /**
     * Id of the company being edited; -1 means none has been set, and checkParams rejects an
     * update while it is -1. It is overwritten by doUpdate and loadCompanyInfo, and read by
     * handleUpdateResult and exitCompany.
     */
    private int companyId = -1;

    public EditTeamPresenter(Context context, IEditTeamView mIEditTeamView) {
        super(context);
        this.mContext = context;
        this.mIEditTeamView = mIEditTeamView;
        companyDBManager = CompanyDBManager.getInstance(mContext);
        init();
    }

    private void init() {
        setTitle();
        initPopupWindow();
    }

    public void choseMemberScale() {
    }

    public void showPopWindow(View mView) {
    }

    public void doUpdate(final String company, final int id, final String scale) {
        // The id is stored before validation, so it changes even when checkParams rejects the
        // input and the method returns without sending.
        companyId = id;
        if (!checkParams(company, id, scale)) {
            return;
        }

        final CompanyUpdateInfo companyUpdateInfo = new CompanyUpdateInfo();
        companyUpdateInfo.setCompanyId(id);
        companyUpdateInfo.setLogoUrl("");
        companyUpdateInfo.setName(company);
        companyUpdateInfo.setSize(AppUtil.parseInt(scale));

        mIEditTeamView.showLoadding();
        // Flowable.just(1) only triggers the chain; map makes the blocking modifyCompany call,
        // which returns a status code, on the new thread chosen by subscribeOn.
        Flowable<Integer> loginOB = Flowable.just(1).map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return NetApi.getInstance().modifyCompany(companyUpdateInfo, AndroidUtil.getSEQ());
                    }
                });
        mDisposable.add(loginOB.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer code) throws Exception {
                        // A non-zero code fails at once and hides the loading indicator. On zero
                        // nothing happens here: the indicator stays up and the stored row is
                        // unchanged until handleUpdateResult runs.
                        if (code != 0) {
                            mIEditTeamView.onFailed(ErrorMsgManager.getString(mContext, code));
                            mIEditTeamView.hideLoadding();
                            return;
                        }

                    }
                }));
    }

    private void setTitle() {

    }

    public void loadCompanyInfo(final int companyId) {
        this.companyId = companyId;

        // Reads the stored row on a new thread and hands it to the view on the main thread. In
        // RxJava 2 map may not return null, so a missing row becomes an error that goes to the
        // empty error consumer, and the view is not updated.
        Flowable<DBCompanyInfo> ob = Flowable.just(1).map(new Function<Integer, DBCompanyInfo>() {
                    @Override
                    public DBCompanyInfo apply(Integer integer) throws Exception {
                        return CompanyDBManager.
                                getInstance(mContext).queryByCompanyId(companyId);
                    }
                });

        mDisposable.add(ob.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DBCompanyInfo>() {
                    @Override
                    public void accept(DBCompanyInfo companyInfo) throws Exception {
                        mIEditTeamView.updateCompanyInfo(companyInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                }));
    }

    private boolean checkParams(String company, int companyId, String scale) {
        boolean result = true;

        // Fails when the name is null or empty, no company id has been set, or scale is empty or
        // equals the literal label compared here; e.g. ("Team", 7, "") gives false.
        if (TextUtils.isEmpty(company) ||
                companyId == -1 ||
                "必选".equals(scale) ||
                "".equals(scale)) {
            result = false;
        }

        return result;
    }

    /**
     * Finishes an update: it always hides the indicator, and on result 0 writes name and scale
     * into the local row for the companyId field, the id last given to doUpdate or
     * loadCompanyInfo.
     */
    public void handleUpdateResult(JniResponse result, String name, String scale) {
        Log.i("BasePresenter", "handleUpdateResult: " + result.toString());
        mIEditTeamView.hideLoadding();
        if (result.getResult() == 0) {
            updateCompanyInfo(companyId, name, scale);
        } else {
            mIEditTeamView.onFailed(ErrorMsgManager.getString(mContext, result.getResult()));
        }
    }

    private void initPopupWindow() {
    }

    private void updateCompanyInfo(final int companyId, final String name, final String scale) {
        // Flowable.empty emits nothing, so the work sits in doOnSubscribe, which runs on the io
        // thread set by subscribeOn; the chain then completes and doOnComplete runs on the main
        // thread.
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                DBCompanyInfo companyInfo = companyDBManager.queryByCompanyId(companyId);
                // When no row exists the consumer returns normally, so the chain still completes
                // and the view still gets onSuccess and the broadcast.
                if (companyInfo == null) {
                    return;
                }
                companyInfo.setName(name);
                companyInfo.setSize(AppUtil.parseInt(scale));
                companyDBManager.update(companyInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mIEditTeamView.onSuccess();
                        mIEditTeamView.sendSuccessBroadcast();
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                }).subscribe());
    }

    /**
     * Parses a range label. "1~50" gives 50, the part after '~', and "500>" gives 500, the part
     * before '>'. label must be non-null, and a '~' must have text after it, or index 1 is out of
     * range.
     */
    public int returnInt(String label) {
        if (label.contains("~")) {
            return AppUtil.parseInt(label.split("~")[1]);
        } else {
            return AppUtil.parseInt(label.split(">")[0]);
        }
    }

    public void leaveCompany(final int companyId) {
        Flowable<Integer> observable = Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // The request removes one member, the current user's Constant.UID, from the given
                // company; its sequence number comes from getSeq, and handDelete later passes the
                // response's seq to removeKey.
                DeleteCompanyMember member = new DeleteCompanyMember();
                member.setCompanyId(companyId);
                ArrayList<Integer> list = new ArrayList<>();
                list.add(Constant.UID);
                member.setMembers(list);
                return NetApi.getInstance().
                        deleteCompanyMembers(member, getSeq(member));
            }
        });

        mDisposable.add(observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer code) throws Exception {
                        // Only a non-zero code is handled here; on zero the outcome arrives later
                        // through handDelete.
                        if (code != 0) {
                            mIEditTeamView.onFailed(ErrorMsgManager.getString(mContext, code));
                        }
                    }
                }));
    }

    public void handDelete(JniResponse result) {
        this.removeKey(result.getSeq());
        if (result.getResult() == 0) {
            mIEditTeamView.onSuccess();
            // exitCompany deletes by the companyId field, not by the id passed to leaveCompany,
            // which does not set the field; it holds the id from the last doUpdate or
            // loadCompanyInfo, or -1.
            exitCompany();
        } else {
            mIEditTeamView.onFailed(ErrorMsgManager.getString(mContext, result.getResult()));
        }
    }

    private void exitCompany() {
        // Same empty-Flowable pattern as updateCompanyInfo: the local delete runs on the io thread
        // at subscription, then goBack runs on the main thread after completion.
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                companyDBManager.deleteByCompanyId(companyId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mIEditTeamView.goBack();
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                }).subscribe());
    }

}
