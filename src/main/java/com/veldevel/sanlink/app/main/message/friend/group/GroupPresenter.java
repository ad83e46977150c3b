/*
 * Feeds the group list screen from the local group store and refreshes it over the network.
 * onRefresh sends a group list request tagged with a seq and posts a 5-second message that hides
 * the loading dialog as a timeout. A list response whose seq passes containKey becomes a group
 * info request that carries the group ids under the same seq. The info response removes that seq,
 * cancels pending messages and schedules a reload one second later, which queries the store again,
 * pushes the result and hides the dialog. search filters the last queried list without touching
 * the store.
 */
package com.veldevel.sanlink.app.main.message.friend.group;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veldevel.lib.util.Log;
import com.veldevel.net.GroupList;
import com.veldevel.net.GroupVersion;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.GroupChatInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.model.GroupImp;
import com.veldevel.sanlink.manager.model.biz.IGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupPresenter extends BasePresenter {
    private final static String TAG = "GroupPresenter";

    private IGroupView mIGroupView ;
    private IGroup mIGroup ;
    private List<GroupChatInfo> mList;
    private List<GroupChatInfo> mSelectList;
    private MyHandler myHandler;
    private List<GroupVersion> mGroupVersionList =new ArrayList<>();

    private long lastAccessTime=System.currentTimeMillis();
    public GroupPresenter(Context context,IGroupView IGroupView){
        super(context);
        myHandler=new MyHandler(this);
        mIGroupView= IGroupView;
        mIGroup = new GroupImp(context);
        // init pushes the stored groups to the view while this constructor runs, so the view must
        // already accept setAdapter.
        init();

    }
    private void cancel(){
        mIGroupView.hideLoadding();
    }

    private void init(){
        Log.i(TAG, "刷新列表");
        mList=mIGroup.query();
        mIGroupView.setAdapter(mList);
        mIGroupView.hideLoadding();
    }

    public void search(String text) {
        if (TextUtils.isEmpty(text)) {
            mIGroupView.setAdapter(mList);
            return;
        }
        if (mSelectList==null){
            mSelectList=new ArrayList<>();
        }
        // mSelectList is reused across searches, so it is emptied before each run.
        mSelectList.clear();
        // The query and the stored values are lowercased. name is also trimmed before matching.
        text=text.toLowerCase();
        List<GroupChatInfo> sourceList =mList;
        // Without a loaded list, the search leaves the view as it is.
        if (sourceList==null){
            return;
        }
        for(GroupChatInfo item:sourceList){
            String name=item.getName();
            String tempName=item.getTempName();
            String pinyin=item.getPinyin();
            if((name!=null&&name.trim().toLowerCase().contains(text))||
                    (tempName!=null&&tempName.toLowerCase().contains(text))||
                    (pinyin!=null&&pinyin.toLowerCase().contains(text))){
                mSelectList.add(item);
            }
        }
        mIGroupView.setAdapter(mSelectList);
    }

    public void onRefresh() {
        Log.i(TAG,"onRefresh");
        getGroupListRequest();
        Message msg = myHandler.obtainMessage();
        msg.what =1;
        // Message 1 hides the loading dialog after 5 seconds unless getGroupInfoResponse removes
        // it first. It is posted even when sending the request failed.
        myHandler.sendMessageDelayed(msg,5000);
    }
    public void getGroupListRequest() {
        mIGroupView.showLoadding();
        mGroupVersionList.clear();
        // This seq tags the request; the list response and the follow-up info request are matched
        // by it.
        final long seq = getSeq();
        int result = mIGroup.getGroupListRequest(seq);
        if (result != 0) {
            mIGroupView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        Log.i(TAG, "getGroupListRequest,seq=" + seq + ",result=" + result);
    }
    public void getGroupListResponse(int result, Object obj, long seq) {
        Log.i(TAG, "getGroupListResponse,seq=" + seq + ",result=" + result);
        if (isFinishing()) {
            return;
        }
        // Responses whose seq containKey does not recognise are dropped.
        if(!containKey(seq)){
            Log.i(TAG,"请求码seq不一致,seq="+seq);
            return;
        }
        if (result != 0) {
            mIGroupView.onFailed(ErrorMsgManager.getString(mContext, result));
            mIGroupView.hideLoadding();
            return;
        }
        List<GroupList> list = null;
        if (obj instanceof List<?>) {
            // The payload is expected to be a list of GroupList; any other type is treated as an
            // empty list.
            list = (List<GroupList>) obj;
        }
        if (list == null || list.isEmpty()) {
            mIGroupView.onFailed(R.string.qh_no_group_chat);
            mIGroupView.hideLoadding();
            return;
        }
        // 有群列表，获取信息
        List<Integer> ids = new ArrayList<>();
        for (GroupList item : list) {
            ids.add(item.getGroupId());
        }
        // The info request reuses the list request's seq so that its response can clear it.
        getGroupInfoRequest(ids, seq);
    }

    public  void getGroupInfoRequest(List<Integer> ids, long seq) {
        if (isFinishing()) {
            return;
        }
        if (ids == null || ids.isEmpty()) {
            mIGroupView.hideLoadding();
            return;
        }
        BroadcastManager.getGroupInfoRequest(mContext, ids, seq);
    }

    /**
     * Info responses are debounced: each one cancels the pending reload and timeout and schedules
     * a new reload. For responses at 0, 300 and 600 ms, init runs only once, about 1 second after
     * the last.
     */
    public  synchronized void getGroupInfoResponse(int result, long seq) {
        Log.i(TAG, "getGroupInfoResponse,seq=" + seq + ",result=" + result);
        if (isFinishing()) {
            return;
        }
        removeKey(seq);
        myHandler.removeMessages(0);
        myHandler.removeMessages(1);

        // A message from obtainMessage keeps what at 0, which MyHandler maps to init.
        Message msg = myHandler.obtainMessage();
        myHandler.sendMessageDelayed(msg,1000);

    }
    /**
     * Runs on the looper of the thread that created the presenter. what 0 reloads the list and
     * hides the dialog; what 1 only hides the dialog.
     */
    public static class MyHandler extends Handler {
        private GroupPresenter mPresenter;
        public MyHandler(GroupPresenter presenter) {
            this.mPresenter=presenter;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mPresenter.init();
                    break;
                case 1:
                    mPresenter.cancel();
                    break;
            }
        }

    }
}
