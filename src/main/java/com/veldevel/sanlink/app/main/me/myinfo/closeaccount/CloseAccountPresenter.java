/*
 * Loads the closing reasons from a server, turns them into ReasonItem rows for the view, tracks
 * whether any is selected, and packs the selection into a JSON request handed to SecurityActivity.
 * onLoad runs getAccountReason, which does the HTTP GET on an io thread and parses the reply on
 * the main thread. checkReason and getParams later read the same ReasonItem objects through the
 * view's adapter. Before the list arrives, checkReason disables the button and getParams reports
 * no reasons.
 */
package com.veldevel.sanlink.app.main.me.myinfo.closeaccount;

import com.veldevel.sanlink.util.ServerHost;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.ServerInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.util.AndroidRomUtil;
import com.veldevel.sanlink.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloseAccountPresenter extends BasePresenter {
    private Context mContext;
    private ICloseAccountView iCloseAccountView;

    public CloseAccountPresenter(Context context, ICloseAccountView view) {
        super(context);
        this.mContext = context;
        this.iCloseAccountView = view;
    }

    /**
     * Chooses a base address in three stages. It starts from a default, then takes one chosen by
     * the store code that AndroidUtil reports, then uses NetApi's server info when that info has
     * both a non-empty host and a non-zero port. If the store lookup throws NameNotFoundException,
     * the server-info step is skipped and the default is returned.
     */
    public String getMPSServerIP() {
        String ip = ServerHost.of("http://10.10.19.201:85");
        try {
            int appStore = AndroidUtil.getAppStore(mContext);
            if (appStore == 102105344) {
                ip = ServerHost.of("http://203.0.113.10:29285");
            } else if (appStore == 102170880) {
                ip = ServerHost.of("http://10.10.19.201:85");
            } else {
                ip = ServerHost.of("http://10.10.19.201:85");
            }
            ServerInfo server = NetApi.getInstance().getServerInfo();
            if (server != null) {
                String mpsServer = server.getMpsServer();
                int mpsServerPort = server.getMpsServerPort();
                if (!TextUtils.isEmpty(mpsServer) && mpsServerPort != 0) {
                    // Locale.US keeps the port written in ASCII digits whatever the device locale
                    // is.
                    ip = String.format(Locale.US, "http://%s:%d", mpsServer, mpsServerPort);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("BasePresenter", "getMPSServerIP: NameNotFoundException");
            ThrowableExtension.printStackTrace(e);
        }
        Log.i("BasePresenter", "getMPSServerIP: " + ip);
        return ip;
    }

    public void closeAccount() {
        // getParams returns null when the free-text reason is checked but blank; it has already
        // shown a prompt, so the screen simply stays put.
        String param = getParams();
        if (param == null) {
            return;
        }
        SecurityActivity.startActivity(mContext, param);
    }

    public void getAccountReason() {
        // The request runs inside map on Schedulers.io, and the result is delivered on the main
        // thread; the disposable is kept in mDisposable. A null body becomes an empty string,
        // which shows the error message instead of being parsed. The loading dialog is dismissed
        // after either branch.
        iCloseAccountView.showLoadding();
        mDisposable.add(Observable.just(1).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                String url = getMPSServerIP() + "/api/v1/ct/upload/obtainDelReason";
                Log.e("BasePresenter", "url:"+url);
                String response="";
                byte[] result = Util.httpGet(url);
                if (result != null) {
                    response = new String(result);
                    Log.e("BasePresenter", "url result:"+response);
                }
                return response;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                if (!TextUtils.isEmpty(result)) {
                    processResult(result);
                } else {
                    iCloseAccountView.showMsg(R.string.error_msg_410010);
                }
                iCloseAccountView.dismissLoadding();
            }
        }));
    }

    private void processResult(String result) {
        // Each element of the data array becomes a ReasonItem whose type is its id minus one, so
        // id 1 fills slot 0 of the 64-slot flag array in getParams. The item with id 64 is
        // followed by an extra empty, unchecked item of type 64, which the adapter draws as the
        // free-text row. If the reply is not a JSON object, or it has no data array, an empty list
        // is passed to the view.
        List<Object> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (null!=jsonObject){
                JSONArray array=jsonObject.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    int reasonId = object.optInt("id");
                    String reason = object.optString("englishReason");
                    ReasonItem reasonItem = new ReasonItem();
                    reasonItem.setType(reasonId-1);
                    reasonItem.setText(reason);
                    list.add(reasonItem);
                    if(reasonId==64){
                        ReasonItem reasonItem2 = new ReasonItem();
                        reasonItem2.setText("");
                        reasonItem2.setType(64);
                        reasonItem2.setChecked(false);
                        list.add(reasonItem2);
                    }
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        iCloseAccountView.setAdapter(list);
    }

    public String getStringIntArray(int[] array) {
        // Joins the values with no separator; for the 0/1 flags from getParams this gives one
        // character per slot.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            buffer.append(array[i]);
        }
        return buffer.toString();
    }

    public String getParams() {
        // Builds the request body from the current selections. Each checked item sets the slot for
        // its type in a 64-entry flag array, while a checked type-64 item supplies otherReason
        // instead. For example, checking the items of type 0 and 2 gives a deleteReason of "101"
        // followed by 61 zeros. A checked free-text item that is null or only whitespace triggers
        // a prompt, and the method returns null.
        String other = "";//其他
        ReasonAdapter adapter = iCloseAccountView.getAdapter();
        int[] reasons = new int[64];
        boolean isShow = false;
        if (adapter != null) {
            List<Object> list = adapter.getList();
            for (Object object : list) {
                ReasonItem item = (ReasonItem) object;
                if (item.isChecked()) {
                    if (item.getType() == 64){
                        other = item.getText();
                        if(other==null){
                            other = "";
                        }
                        if(TextUtils.isEmpty(other.trim())){
                            isShow = true;
                        }
                        // Skipping here keeps the free-text item out of the flag array.
                        continue;
                    }
                    int pos=item.getType();
                    reasons[pos]=1;

                }
            }
        }
        // The blank-text check runs only after the whole list has been scanned.
        if (isShow) {
            iCloseAccountView.showMsg("Please tell us the reason.");
            return null;
        }
        Map<String, String> map = new HashMap<>();
        map.put("account", Constant.ACCOUNT);
        map.put("uid", Constant.UID+"");
        map.put("imei", AndroidRomUtil.getDeviceId(mContext));
        map.put("deleteReason", getStringIntArray(reasons));
        map.put("otherReason", other);
        return new JSONObject(map).toString();
    }

    public void onLoad() {
        getAccountReason();
    }

    //检查是否有选中的原因
    public void checkReason() {
        // The button is enabled as soon as any item is checked, the free-text item included; while
        // there is no adapter it stays disabled.
        boolean isEnable = false;
        ReasonAdapter adapter = iCloseAccountView.getAdapter();
        if (adapter != null) {
            for (Object object : adapter.getList()) {
                ReasonItem item = (ReasonItem) object;
                if (item.isChecked()) {
                    isEnable = true;
                    break;
                }
            }
        }
        Button button = iCloseAccountView.getButton();
        if (button != null) {
            button.setEnabled(isEnable);
        }
    }
}
