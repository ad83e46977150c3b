/*
 * Callbacks a presenter uses to update the unread badge and the loading dialog.
 */
package com.veldevel.sanlink.app.main;

public interface IMainActivityView {
    void callback(int count);

    void showDialog();

    void dismissDialog();
}
