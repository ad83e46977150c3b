/*
 * Drives account login through NetApi and reports each outcome with
 * BroadcastManager.loginResponse. A login starts from loginRequest, from autoLogin (stored
 * credentials), or from loginByAuthRequest, and the network layer answers through handleRecv. On
 * success the chain runs from getOnlineState (positive state: read uid, request own profile) to
 * getLoginInfoResponse (store profile, persist account and uid) and then to loginResult(0), which
 * configures ZhiyinManager and caches server addresses. The steps share the static
 * Constant.LOGIN_STATE (1 while logging in, 2 once online, 4 after a failure), Constant.UID and
 * Constant.ACCOUNT, plus server addresses kept in shared preferences.
 */
package com.veldevel.sanlink.manager.net;

import android.content.Context;
import android.text.TextUtils;

import com.veldevel.lib.util.AppUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.net.BaseInfo;
import com.veldevel.net.IdentifyInfo;
import com.veldevel.net.LoginAccount;
import com.veldevel.net.NetApi;
import com.veldevel.net.ServerInfo;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Country;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.ZhiyinServer;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ZhiyinManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.util.CountryUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.Locale;

public class LoginNetManager {
    private static final String TAG = "LoginNetManager";

    private Context mContext;
    private NetApi mNetApi;
    /**
     * Preference helper used by autoLogin and saveUid; each use here calls readSharedPreferences
     * before getValue, or writeSharedPreferences before putValue and commit.
     */
    private SharedPreferencesUtil mPreference;

    private FriendDBManager mFriendDBManager;

    public LoginNetManager(Context context) {
        this.mNetApi = NetApi.getInstance();
        this.mContext = context;
        this.mPreference = SharedPreferencesUtil.getInstance();
        this.mFriendDBManager = FriendDBManager.getInstance(context);
    }

    /**
     * Routes a network callback by command code: 1 and 3 go to loginResponse, 10000 to
     * getLoginInfoResponse and 27 to getOnlineState; any other code is ignored.
     */
    public void handleRecv(int head, int res, Object obj, long seq) {
        Log.i(TAG, "handleRecv, cmd=" + head + ",result=" + res + ",seq=" + seq + ",obj=" + obj);
        switch (head) {
            case 1:
            case 3:
                loginResponse(res, obj, seq);
                break;
            case 10000:
                getLoginInfoResponse(res, obj, seq);
                break;
            case 27:
                getOnlineState(res, obj, seq);
                break;
        }
    }

    /**
     * 账号: email, phone, qlink_id
     *
     * @param user
     * @param pwd
     * @param countryCode
     */
    public synchronized void loginRequest(String user, String pwd, int countryCode) {
        Log.i(TAG, "loginRequest, user=" + user + ",countryCode=" + countryCode + ",state=" + Constant.LOGIN_STATE
                + ",name=" + Thread.currentThread().getName());
        // A call made while a login is in progress returns with no broadcast; synchronized stops
        // two callers on this manager from both passing this check before the state is set to 1.
        if (Constant.LOGIN_STATE == 1) {
            Log.i(TAG, "loginRequest, 正在登录");
            return;
        }
        // Empty credentials report -1 at once and leave LOGIN_STATE unchanged.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            loginResult(-1);
            return;
        }
        Constant.LOGIN_STATE = 1;
        LoginAccount loginAccount = new LoginAccount();
        String type;
        // The email check comes first, then all digits as a phone number, and anything else as
        // qlink_id. For a phone number with code 44 and user "7700900123", %04d pads the code,
        // giving "+00447700900123"; with code 86 the number is sent without a prefix.
        if (StringUtil.checkEmail(user)) {//邮箱
            type = "mail";
        } else if (StringUtil.checkNumber(user)) {//手机
            user = MatchUtil.replaceFirstZero(user);
            if (countryCode != 86) {
                user = String.format(Locale.US, "+%04d%s", countryCode, user);
            }
            type = "tel";
        } else {
            type = "qlink_id";
        }
        loginAccount.setAccountType(type);
        loginAccount.setAccount(user);
        loginAccount.setPassword(pwd);
        // Any login already running in NetApi is stopped before server info is chosen and the new
        // login is sent.
        mNetApi.stopLogin();

        initServerInfo();

        // A nonzero return is a failure that is reported at once; zero means the outcome arrives
        // later through handleRecv.
        int result = mNetApi.onLogin(loginAccount);
        if (result != 0) {
            loginResult(result);
        }
    }

    /**
     * 初始化服务器信息
     */
    private void initServerInfo() {
        // Cached addresses are reused for 24 hours (86,400,000 ms) after access_server_time. After
        // that, or on first run when the stored time defaults to 0, the timestamp is renewed and
        // an empty ServerInfo is set. The cache is written again by saveServerInfo after the next
        // successful login.
        SharedPreferencesUtil shareUtil = SharedPreferencesUtil.getInstance();
        shareUtil.readSharedPreferences(mContext);
        long accessServerTime = shareUtil.getValue("access_server_time", 0L);//上次重置服务器信息的时间
        long time = System.currentTimeMillis() - accessServerTime;
        Log.i(TAG, System.currentTimeMillis() + " " + accessServerTime + "  time:" + time);
        if (time >= 1000 * 60 * 60 * 24) {//超过1天
            shareUtil.writeSharedPreferences(mContext);
            shareUtil.putValue("access_server_time", System.currentTimeMillis());
            shareUtil.commit();
            mNetApi.setServerInfo(new ServerInfo());
            return;
        }
        String accessServerAddress = shareUtil.getValue("access_server_address", "");
        int accessServerPort = shareUtil.getValue("access_server_port", 0);
        String p2pServerAddress = shareUtil.getValue("p2p_server_address", "");
        int p2pServerPort = shareUtil.getValue("p2p_server_port", 0);
        String mpsServerAddress = shareUtil.getValue("mps_server_address", "");
        int mpsServerPort = shareUtil.getValue("mps_server_port", 0);
        String faqServerAddress = shareUtil.getValue("faq_server_address", "");
        int faqServerPort = shareUtil.getValue("faq_server_port", 0);
        int serverUid = shareUtil.getValue("server_uid", 0);
        String addressInfo = shareUtil.getValue("address_info", "");

        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setSmsServer(accessServerAddress);
        serverInfo.setSmsServerPort(accessServerPort);
        serverInfo.setP2pServer(p2pServerAddress);
        serverInfo.setP2pServerPort(p2pServerPort);
        serverInfo.setMpsServer(mpsServerAddress);
        serverInfo.setMpsServerPort(mpsServerPort);
        serverInfo.setFAQServer(faqServerAddress);
        serverInfo.setFAQServerPort(faqServerPort);
        serverInfo.setUserId(serverUid);
        serverInfo.setAddressInfo(addressInfo);
        // The cached set is applied only when an access address was stored; otherwise NetApi keeps
        // the server info it already holds.
        if (!TextUtils.isEmpty(accessServerAddress)) {
            mNetApi.setServerInfo(serverInfo);
        }
    }

    /**
     * 根据验证码登录
     *
     * @param tel
     * @param identify
     * @param countryCode
     * @param areaCode
     */
    public void loginByAuthRequest(String tel, String identify, int countryCode, int areaCode) {
        // Unlike loginRequest, there is no in-progress check and no stopLogin or initServerInfo
        // before sending. stopLogin runs only when onLoginByIdentify fails at once. The phone
        // number is formatted the same way as in loginRequest.
        if (TextUtils.isEmpty(tel)) {
            loginResult(-1);
            return;
        }
        tel = MatchUtil.replaceFirstZero(tel);
        if (countryCode != 86) {
            tel = String.format(Locale.US, "+%04d%s", countryCode, tel);
        }
        Constant.LOGIN_STATE = 1;
        IdentifyInfo identifyInfo = new IdentifyInfo();
        identifyInfo.setAreaCode(areaCode);
        identifyInfo.setIdentify(identify);
        identifyInfo.setTel(tel);
        int result = mNetApi.onLoginByIdentify(identifyInfo);
        if (result != 0) {
            mNetApi.stopLogin();
            loginResult(result);
        }
    }

    /**
     * Only failures are handled here; a zero result waits for the online-state callback. When
     * Constant.AUTO_LOGIN is set, stopLogin is skipped.
     */
    public void loginResponse(int result, Object obj, long seq) {
        Log.i(TAG, "loginResponse,result=" + result + ",seq=" + seq);
        if (result != 0) {
            if (!Constant.AUTO_LOGIN) {//非自动登录,需要调用停止登录
                mNetApi.stopLogin();
            }
            loginResult(result);
        }
    }

    /**
     * Copies a BaseInfo profile field by field into UserInfo, turning the logo URL into a long
     * avatar id through AppUtil.parseLong. It then writes the profile to the friend database and
     * persists account and uid. If obj is not a BaseInfo, null included, the result becomes the
     * failure 217011; otherwise the incoming result is broadcast unchanged.
     */
    public void getLoginInfoResponse(int result, Object obj, long seq) {
        Log.i(TAG, "getLoginInfoResponse,result=" + result + ",seq=" + seq);
        BaseInfo baseInfo = null;
        if (obj instanceof BaseInfo) {
            baseInfo = (BaseInfo) obj;
        }
        if (baseInfo != null) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUid(baseInfo.getUid());
            userInfo.setAccount(baseInfo.getAccount());
            userInfo.setTel(baseInfo.getTel());
            userInfo.setNickname(baseInfo.getAlias());
            userInfo.setSex(baseInfo.getSex());
            userInfo.setBirthday(baseInfo.getBirthday());
            userInfo.setHeight(baseInfo.getHeight());
            userInfo.setWeight(baseInfo.getWeight());
            userInfo.setEmail(baseInfo.getMail());
            userInfo.setAvatarId(AppUtil.parseLong(baseInfo.getLogoUrl()));
            userInfo.setType(baseInfo.getType());
            userInfo.setAccountType(baseInfo.getAccountType());
            userInfo.setPermission(baseInfo.getPermission());

            mFriendDBManager.update(userInfo);
            LogUtils.i(TAG, "read from database,userInfo=" + mFriendDBManager.queryByUid(userInfo.getUid()).toString());

            LogUtils.i(TAG, "getLoginInfoResponse,userInfo=" + userInfo.toString());
            // Must come before saveUid, which writes this account together with Constant.UID (set
            // earlier in getOnlineState).
            Constant.ACCOUNT = userInfo.getAccount();
            saveUid();
        } else {
            result = 217011;
        }
        if (baseInfo != null) {
            LogUtils.i(TAG, "getLoginInfoResponse,baseInfo=" + baseInfo.toString());
        }
        loginResult(result);
    }

    /**
     * Every login path ends here and broadcasts the result. A nonzero result sets state 4; zero
     * configures servers through initZhiyinServer. State 2 is set in getOnlineState, not here.
     */
    public void loginResult(int result) {
        Log.i(TAG, "loginResult,result=" + result);
        if (result != 0) {
            Constant.LOGIN_STATE = 4;
        } else {
            initZhiyinServer();
        }
        BroadcastManager.loginResponse(mContext, result);
    }

    public void getOnlineState(int result, Object obj, long seq) {
        Log.i(TAG, "getOnlineState,result=" + result + ",seq=" + seq);
        // A positive result starts the profile request, and its return value replaces result. A
        // zero return means the final broadcast comes later from getLoginInfoResponse, so nothing
        // is broadcast here. A state of zero (not online) is reported as the failure -1.
        if (result > 0) {
            Constant.LOGIN_STATE = 2;
            Constant.UID = mNetApi.onGetUID();
            result = mNetApi.onGetMyBaseInfo();
        } else {
            Constant.LOGIN_STATE = 4;
            result = result == 0 ? -1 : result;
        }
        // Example: state 1 followed by onGetMyBaseInfo returning 0 broadcasts nothing yet; a
        // return of 5 calls loginResult(5), which sets state 4.
        if (!(Constant.LOGIN_STATE == 2 && result == 0)) {
            loginResult(result);
        }
    }

    /**
     * A NetApi status of 1 is reported as success with no new request. Otherwise the stored user,
     * password and country index (default 217) are read and the index is mapped through
     * CountryUtil. An unknown index leaves code 0, so a phone number gets the "+0000" prefix. Both
     * this method and loginRequest lock this instance; Java monitors are reentrant, so the nested
     * call does not block.
     */
    public synchronized void autoLogin() {
        Log.i(TAG, "autoLogin");
        int loginStatus = mNetApi.getLoginStatus();
        if (loginStatus == 1) {
            loginResult(0);
            return;
        }
        mPreference.readSharedPreferences(mContext);
        String user;
        String password;
        int countryId;
        int countryCode = 0;
        user = mPreference.getValue("user", "");
        password = mPreference.getValue("password", "");
        countryId = mPreference.getValue("country_index", 217);
        Country country = CountryUtil.get(countryId);
        if (country != null) {
            countryCode = country.getCode();
        }
        loginRequest(user, password, countryCode);
    }

    /**
     * Takes NetApi's current server info: the FAQ address and port become ZhiyinManager's server
     * with result 200 and a fixed token. The full set is then saved for initServerInfo to reuse.
     * Null server info skips both steps.
     */
    public synchronized void initZhiyinServer() {
        Log.i(TAG, "initZhiyinServer");
        ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
        if (serverInfo != null) {
            ZhiyinServer server = new ZhiyinServer();
            server.setIp(serverInfo.getFAQServer());
            server.setPort(serverInfo.getFAQServerPort());
            server.setResult(200);
            server.setToken("11111111");
            ZhiyinManager.getInstance().setServer(server);

            saveServerInfo(serverInfo);
        }
    }

    /**
     * Uses the same keys initServerInfo reads. access_server_time is not touched, so the 24-hour
     * window still counts from the last reset in initServerInfo.
     */
    private void saveServerInfo(ServerInfo serverInfo) {
        //保存服务器信息
        SharedPreferencesUtil shareUtil = SharedPreferencesUtil.getInstance();
        shareUtil.writeSharedPreferences(mContext);
        shareUtil.putValue("access_server_address", serverInfo.getSmsServer());
        shareUtil.putValue("access_server_port", serverInfo.getSmsServerPort());
        shareUtil.putValue("p2p_server_address", serverInfo.getP2pServer());
        shareUtil.putValue("p2p_server_port", serverInfo.getP2pServerPort());
        shareUtil.putValue("mps_server_address", serverInfo.getMpsServer());
        shareUtil.putValue("mps_server_port", serverInfo.getMpsServerPort());
        shareUtil.putValue("faq_server_address", serverInfo.getFAQServer());
        shareUtil.putValue("faq_server_port", serverInfo.getFAQServerPort());
        shareUtil.putValue("server_uid", serverInfo.getUserId());
        shareUtil.putValue("address_info", serverInfo.getAddressInfo());
        shareUtil.commit();
    }

    /**
     * Persists Constant.ACCOUNT and Constant.UID under "account" and "uid".
     */
    private void saveUid() {
        //保存账号和uid
        mPreference.writeSharedPreferences(mContext);
        mPreference.putValue("account", Constant.ACCOUNT);
        mPreference.putValue("uid", Constant.UID);
        mPreference.commit();
    }
}
