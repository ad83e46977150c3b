/*
 * Reads and changes a robot's password protection through LifeUtil commands. queryData and setData
 * each build a parameter map, take a sequence number for it through getSeq, and send a command on
 * an io thread. A nonzero return code is shown at once; otherwise the outcome is handled when a
 * reply reaches responseData, which matches its sequence, checks the result code and hands it to
 * dispachData. The switch is kept twice: isEnabled is what the screen shows and sends, and
 * confirmedEnabled is the last value the robot accepted or reported.
 */
package com.veldevel.sanlink.app.main.life.robotsecure;

import io.reactivex.Flowable;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.StringUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurePresenter extends BasePresenter {

   private Context mContext;

    private ISecureView iSecureView;
    /**
     * Any value other than 1 is drawn as off. clickCheckBox flips it before the robot has
     * confirmed the change.
     */
    private int isEnabled =0;//1：启用
    // Last switch value the robot is known to hold.
    private int confirmedEnabled = 0;

    public SecurePresenter(Context context, ISecureView view) {
        super(context);
        mContext=context;
        iSecureView=view;
        // The icon starts off because isEnabled is still 0; the real value arrives with the query
        // reply.
        iSecureView.getCheckButton().setImageResource((isEnabled == 1 ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls));
        queryData();
    }


    //查询密码
    public void queryData(){
        iSecureView.showLoadding();//开始进度
        mDisposable.add(Flowable.just(Integer.valueOf(1))
                .map(new Function<Integer, Integer>() {
                                     @Override
                                     public Integer apply(Integer i) throws Exception {
                                         Map<String, Object> map = new ConcurrentHashMap<>();
                                         map.clear();
                                         TaskParams taskParams = new TaskParams();
                                         taskParams.setCmd(2099325);
                                         // getSeq takes the map and returns the sequence number
                                         // sent with the command; responseData later looks the
                                         // reply up by that number.
                                         long seq = getSeq(map);
                                         return LifeUtil. sendCmd(taskParams, iSecureView.getRobotUid(), seq, map,iSecureView.getCompanyId());
                                     }
                                 }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Zero leaves the loading dialog showing until a reply reaches
                        // responseData. Any other code hides it and shows the matching error text.
                        if (integer != 0) {
                            //失败则关闭进度条
                            iSecureView.hideLoadding();
                            showMsgDialog(ErrorMsgManager.getString(mContext, integer));
                        }

                    }
                })
        );
    }//end - queryData


    //更新密码
    public void setData() {
        EditText newPwd = iSecureView.getNewPassword();
        EditText newPwd2 = iSecureView.getConfirmPassword();
        String newPWD = "";
        String newPWD2 = "";
        if (newPwd != null) {
           newPWD = newPwd.getText().toString();
        }
        if (newPwd2 != null) {
            newPWD2 = newPwd2.getText().toString();
        }

        // An empty password skips this check and is sent as is. A non-empty one must pass
        // isPasswrod2 and be 1 to 8 characters, so "123456789" fails here and the switch reverts.
        if (!TextUtils.isEmpty(newPWD) &&
                (!StringUtil.isPasswrod2(newPWD) ||
                        newPWD.length() < 1 ||
                        newPWD.length() > 8)) {
            showMsgDialog(mContext.getString(R.string.qh_password_hint2));
            restoreEnabled();
            return;
        }

        // Example: after clickCheckBox turns the switch from 0 to 1, fields "abc" and "abd" fail
        // here, and restoreEnabled puts isEnabled and the icon back to 0.
        if (!newPWD.equals(newPWD2)) {
            showMsgDialog(mContext.getString(R.string.confirm_pwd_not_same));
            restoreEnabled();
            return;
        }

        iSecureView.showLoadding();
        // Sends the switch as it stands, which after clickCheckBox is the flipped, not yet
        // confirmed value, together with the new-password text.
        mDisposable.add(Flowable.just(Integer.valueOf(1))
                        .map(new Function<Integer, Integer>() {
                                             @Override
                                             public Integer apply(Integer i) throws Exception {
                                                 Map<String, Object> map = new ConcurrentHashMap<>();
                                                 map.clear();
                                                 //修改
                                                 map.put("secure_enabled", isEnabled);
                                                 map.put("password", iSecureView.getNewPassword().getText().toString());
                                                 TaskParams taskParams = new TaskParams();
                                                 taskParams.setCmd(2099326);
                                                 long seq = getSeq(map);
                                                 return LifeUtil.sendCmd(taskParams, iSecureView.getRobotUid(), seq, map, iSecureView.getCompanyId());
                                             }
                                         }
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (integer != 0) {
                                    iSecureView.hideLoadding();
                                    showMsgDialog(ErrorMsgManager.getString(mContext, integer));
                                    restoreEnabled();
                                }

                            }
                        })
        );
    }//end - setData


    //接收数据
    public void responseData(JniResponse data) {
        // The dialog is hidden before matching, so even an unmatched reply dismisses it. A reply
        // whose sequence has no stored object is dropped, and a matched one has its key removed
        // before dispatch.
        iSecureView.hideLoadding();
        if (getObject(data.getSeq()) == null) {
            return;
        }
        removeKey(data.getSeq());
        // A nonzero result in the envelope shows its error text and reverts the switch.
        if (data.getResult()==0) {
            dispachData(data);
        }else{
            showMsgDialog(ErrorMsgManager.getString(mContext, data.getResult()));
            restoreEnabled();
            if (data.getResult() == 105012) {
            }else if (data.getResult() == 0) {
            }
        }
    }//end - responseData


    /**
     * Returns false, after showing the error text, only when params parse as JSON whose result (1
     * if absent) differs from CMD_RET_SUCCESS. A null bean or unparsable params return true.
     */
    public boolean isNoError(SettingParams bean) {
        if (bean != null) {
            String params = bean.getParams();
            try {
                JSONObject json = new JSONObject(params);
                int result = json.optInt("result", 1);
                if (result != LifeConstant.CMD_RET_SUCCESS) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, result));
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void dispachData(JniResponse data) {
        if (data == null) {
            return;
        }
        SettingParams bean = (SettingParams) data.getObj();
        if(bean == null){
            return;
        }
        if(!isNoError(bean)){
            restoreEnabled();
            return;
        }
        // The type is the command the reply answers: the one sent by queryData or the one sent by
        // setData.
        switch (bean.getType()) {
            case 2099325:
                try {
                    JSONObject object = new JSONObject(bean.getParams());
                    int result = object.optInt("result", 1);
                    if (result == LifeConstant.CMD_RET_SUCCESS) {
                        JSONObject param =  object.optJSONObject("param");
                        if (param != null) {
                            // getString and getInt throw when a key is missing, so a partial param
                            // object updates nothing and leaves the switch as it was.
                            String password = param.getString("password");
                            isEnabled = param.getInt("secure_enabled");
                            // A reported value becomes both the shown and the confirmed state.
                            confirmedEnabled = isEnabled;
                            iSecureView.getCheckButton().setImageResource(isEnabled == 1 ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
                            iSecureView.getCurrentPassword().setText(password);
                        }
                    }else{
                        showMsgDialog(ErrorMsgManager.getString(mContext, result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            break;

            case 2099326:
                // The robot accepted the change, so the sent switch value is now confirmed. The
                // follow-up query refreshes the shown current password.
                confirmedEnabled = isEnabled;
                queryData();
            break;

            default:
                break;
        }

    }



    /**
     * Optimistic toggle: 1 becomes 0 and any other value becomes 1, then setData sends it. Its
     * failure paths put confirmedEnabled back.
     */
    public void clickCheckBox() {
        isEnabled =  (isEnabled==1)?0:1;
        iSecureView.getCheckButton().setImageResource((isEnabled == 1 ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls));
        setData();
    }

    /**
     * Undoes an unconfirmed toggle by copying confirmedEnabled back to isEnabled and redrawing the
     * icon.
     */
    private void restoreEnabled() {
        isEnabled = confirmedEnabled;
        iSecureView.getCheckButton().setImageResource(isEnabled == 1 ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
    }
}
