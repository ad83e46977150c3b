/*
 * Carries out add, update and delete of a company's question-and-answer item for the screen behind
 * ZhiyinItemView. Add and update read both fields, reject empty or blank text and show loading.
 * They then run the blocking NetApi call on an io thread and get its result on the main thread. A
 * non-zero result is shown as an error at once, while zero leaves loading on until the activity
 * forwards the broadcast response to handlerResponse. Delete asks for confirmation first. Update
 * reads the item being edited from ZhiyinItemActivity.mZhiyinItem, so that field must stay set
 * while the request runs.
 */
package com.veldevel.sanlink.app.main.life.zhiyin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.CompanySemanticInfo;
import com.veldevel.net.DeleteCompanySemanticInfo;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;

public class ZhiyinItemPresenter extends BasePresenter {
    private Context mContext;
    private ZhiyinItemView zhiyinItemView;
    /**
     * Action sent through BroadcastManager after each successful response in handlerResponse.
     */
    public static final String ZHIYIN_ITEM_UPDATE = "com.veldevel.sanlink.zhiyin_item_update";
    private RemindDialog mExitDialog;

    public ZhiyinItemPresenter(Context context, ZhiyinItemView zhiyinInfoView) {
        super(context);
        zhiyinItemView = zhiyinInfoView;
        mContext = context;
    }


    public void addZhiyinItem() {
        String question = zhiyinItemView.getQuestEditText().getText().toString();
        String answer = zhiyinItemView.getAnswerEditText().getText().toString();

        // Only the check uses trimmed text, so a field of spaces alone, e.g. "   ", is rejected,
        // while the values sent keep their surrounding spaces.
        if (TextUtils.isEmpty(question.trim()) || TextUtils.isEmpty(answer.trim())) {
            showMsgDialog(mContext.getString(R.string.smartlife_zhiyin_empty_tip));
            return;
        }

        zhiyinItemView.showLoadding();

        // just(1) only starts the chain; its value is ignored and map replaces it with the NetApi
        // result code, built on the io thread from the question and answer captured above.
        mDisposable.add(Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                CompanySemanticInfo companySemanticInfo = new CompanySemanticInfo();
                companySemanticInfo.setCompanyId(zhiyinItemView.getCompanyId());
                companySemanticInfo.setQuestion(question);
                companySemanticInfo.setAnswerText(answer);
                return NetApi.getInstance().addCompanySemantic(companySemanticInfo, AndroidUtil.getSEQ());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer result) throws Exception {
                // Zero does not end the request: the loading dialog stays up until handlerResponse
                // receives the matching broadcast.
                if (result != 0) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, result));
                    zhiyinItemView.hideLoadding();
                }
            }
        }));
    }

    public void showDeleteDialog(final int index) {
        // The dialog and its message are built once per presenter and reused; the confirm listener
        // is replaced on every call, so it deletes the index from the latest call.
        if (mExitDialog == null) {
            mExitDialog = new RemindDialog(mContext);
            mExitDialog.setDialogMessage(mContext.getString(R.string.smartlife_zhiyin_delete_hint));
        }
        mExitDialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExitDialog.dismiss();
                DeleteCompanySemanticInfo deleteCompanySemanticInfo = new DeleteCompanySemanticInfo();
                deleteCompanySemanticInfo.setCompanyId(zhiyinItemView.getCompanyId());

                // The request takes a list of indexes, here always a single one.
                ArrayList<Integer> indexList = new ArrayList<>();
                indexList.add(index);
                deleteCompanySemanticInfo.setIndexs(indexList);

                // This call runs directly in the click handler, not through the io scheduler, and
                // shows no loading; only a non-zero code produces a message here.
                int result = NetApi.getInstance().deleteCompanySemantics(deleteCompanySemanticInfo, AndroidUtil.getSEQ());
                if (result != 0) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, result));
                }
            }
        });
        mExitDialog.show();
    }

    public void updateZhiyinItem(){
        String question = zhiyinItemView.getQuestEditText().getText().toString();
        String answer = zhiyinItemView.getAnswerEditText().getText().toString();

        if (TextUtils.isEmpty(question.trim()) || TextUtils.isEmpty(answer.trim())) {
            showMsgDialog(mContext.getString(R.string.smartlife_zhiyin_empty_tip));
            return;
        }

        zhiyinItemView.showLoadding();

        mDisposable.add(Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                CompanySemanticInfo companySemanticInfo = new CompanySemanticInfo();
                // Index, group id and label come from the stored item so the request names the
                // same item; only company id, question and answer come from the screen.
                companySemanticInfo.setIndex(ZhiyinItemActivity.mZhiyinItem.getIndex());
                companySemanticInfo.setGroupId(ZhiyinItemActivity.mZhiyinItem.getGroupId());
                companySemanticInfo.setLabel(ZhiyinItemActivity.mZhiyinItem.getLabel());
                companySemanticInfo.setCompanyId(zhiyinItemView.getCompanyId());
                companySemanticInfo.setQuestion(question);
                companySemanticInfo.setAnswerText(answer);
                return NetApi.getInstance().modifyCompanySemantic(companySemanticInfo, AndroidUtil.getSEQ());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer result) throws Exception {
                if (result != 0) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, result));
                    zhiyinItemView.hideLoadding();
                }
                }
        }));
    }

    /**
     * Loading is hidden for every response, success or not. On a non-zero result only the error
     * message is shown and the screen stays open. On success the view's onSuccess runs, which in
     * ZhiyinItemActivity finishes the screen, and ZHIYIN_ITEM_UPDATE is broadcast.
     */
    public void handlerResponse(JniResponse response){
        zhiyinItemView.hideLoadding();
        if (response.getResult() != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, response.getResult()));
            return;
        }
        zhiyinItemView.onSuccess();
        BroadcastManager.sendAction(mContext, ZHIYIN_ITEM_UPDATE);
        switch (response.getCmd()) {
            case 164:
                break;
            case 165:
                zhiyinItemView.onSuccess();

                break;
            case 166:

                break;
        }
    }

}
