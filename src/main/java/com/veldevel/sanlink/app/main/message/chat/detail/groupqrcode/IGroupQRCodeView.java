/*
 * View contract the presenter drives: group id in, QR bitmap, tip and layout to save out.
 */
package com.veldevel.sanlink.app.main.message.chat.detail.groupqrcode;

import android.graphics.Bitmap;
import android.view.View;

import com.veldevel.sanlink.app.base.IBaseView;

public interface IGroupQRCodeView extends IBaseView {
	int getGroupId();

	void setQRCodeView(Bitmap bitmap);

	void setTip(String tip);

	View getView();
}
