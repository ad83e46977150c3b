/*
 * Builds the support menu from the module name resources in Constant and opens the screen for a
 * chosen row. Row 1 opens help center: a bundled HTML page in nano builds, otherwise a web page
 * whose address depends on the installed store value. Every other row opens SupportSubActivity
 * with the row index.
 */
package com.veldevel.sanlink.app.main.me.mysupport;

import com.veldevel.sanlink.util.ServerHost;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.web.WebViewActivity;
import com.veldevel.sanlink.app.main.me.mysupport.supportchild.SupportSubActivity;
import com.veldevel.sanlink.app.main.me.smartforum.MySmartActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.MySupportMenuItem;

import java.util.ArrayList;

public class MySupportPresenter extends BasePresenter {
    private IMySupportView mSupportView;

    public MySupportPresenter(IMySupportView supportView, Context context) {
        super(context);
        this.mSupportView = supportView;
    }

    public void doInit() {
        // The menu is built before the title; both are pushed into the view through
        // IMySupportView.
        initMenuList();
        initTitleView();
    }

    private void initTitleView() {
        // Requires the view's title view to exist when doInit runs.
        mSupportView.getTitleView().setText(mContext.getString(R.string.mycenter_my_support));
        mSupportView.getTitleView().setVisibility(View.VISIBLE);
    }

    private void initMenuList() {
        ArrayList<MySupportMenuItem> menuList=new ArrayList<>();


        // One item per name resource, in order, so list positions match the indices of
        // MY_SUPPORT_MODULE_NAME.
        for(int i=0;i<Constant.MY_SUPPORT_MODULE_NAME.length;i++){
            MySupportMenuItem menuItem=new MySupportMenuItem();
            menuItem.menuName=mContext.getString(Constant.MY_SUPPORT_MODULE_NAME[i]);
            menuList.add(menuItem);
        }

        mSupportView.setDataList(menuList);
    }

    public void goModule(int position) {

        // Row 1 is help center. Every other position, including 0, goes to SupportSubActivity,
        // which receives it as the "position" extra.
        if(position==1) {
            if(Constant.isNanoVersion) {
                String title = mContext.getString(R.string.help_center);
                // A local asset page, so nano builds open help without any server address.
                String url = "file:///android_asset/pages/helpcenter_doc.html";
                WebViewActivity.startActivity(mContext, title, url);
            } else {
                callHelpCenter();
            }
        }else {
            Intent intent=new Intent(mContext, SupportSubActivity.class);
            intent.putExtra("position", position);
            mContext.startActivity(intent);
        }
    }

    private void callHelpCenter() {
        String url;
        try {
            int appStore = AndroidUtil.getAppStore(mContext);
            // The test store value and 285671434 map to the same host, the dev value to a separate
            // host, and any other value to the public help site.
            if (appStore == 102105344) {
                url = ServerHost.of("http://203.0.113.10:22280/cloud/public/index/helpcenter/index");
            } else if (appStore == 102170880) {
                url = ServerHost.of("http://10.10.19.200//cloud/public/index/helpcenter/index");
            } else if(appStore == 285671434){
                url = ServerHost.of("http://203.0.113.10:22280/cloud/public/index/helpcenter/index");
            }else {
                url = ServerHost.of("http://www.helpcenter.example/index/helpcenter/index?type=sanlink");
            }
            // Nothing opens if ServerHost.of gave null.
            if (null != url) {
                //打开自带浏览器
                Intent intent = new Intent(mContext, MySmartActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("login", false);
                intent.putExtra("title", mContext.getString(R.string.help_center));
                mContext.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, no page opens.
            ThrowableExtension.printStackTrace(e);
        }
    }

}
