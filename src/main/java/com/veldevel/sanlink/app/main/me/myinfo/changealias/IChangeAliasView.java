/*
 * Methods ChangeAliasPresenter uses to read and fill the alias field, keep the old alias and show
 * messages.
 */
package com.veldevel.sanlink.app.main.me.myinfo.changealias;

import android.widget.EditText;

import com.veldevel.sanlink.view.ShowToastImpl;

/**
 * 修改别名
 *
 */
public interface IChangeAliasView extends ShowToastImpl {
    String getAlias();

    void setOldAlias(String userAlias);

    EditText getAliasEditText();

    String getOldAlas();

}
