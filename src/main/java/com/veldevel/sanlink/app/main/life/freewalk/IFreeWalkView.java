/*
 * View contract the free-walk presenter drives: it posts replies back through sendHanler, shows
 * toasts, and reads or sets the record state and the widgets it updates.
 */
package com.veldevel.sanlink.app.main.life.freewalk;

import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldevel.sanlink.app.base.IBaseView;

public interface IFreeWalkView extends IBaseView
{
	void sendHanler(Message msg);
	void showWalkToast(String s);

	int getRecordEnable();
	void setRecordEnable(int record_enable);
	RelativeLayout getRecordLayout();
	ImageView getRecordBtn();

	ImageView getWalkBtn();
	ImageView getImgWalk();
}
