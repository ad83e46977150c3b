/*
 * Contract that ImojiPagePresenter uses to drive one page: read the start index, page size and
 * callback, fill the expression list, and request a redraw.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdface.imojipage;

import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.entity.ImojiBean;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

public interface IImojiPageView extends ShowToastImpl {
    FragmentCallBack getCallBack();

    void setImojiList(ArrayList<ImojiBean> dataList);

    ArrayList<ImojiBean> getImojiList();

    void notifyData();

    int getDataStartIndex();

    int getDataPageSize();
}
