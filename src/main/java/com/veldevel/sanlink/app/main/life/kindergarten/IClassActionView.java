/*
 * View contract for a class-action screen, covering loading control, delivery of ActionItem lists
 * and access to its FragmentCallBack.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.FragmentCallBack;

import java.util.List;

public interface IClassActionView extends IBaseView {

    void showLoadding();

    void hideLoadding();

    void setAdapter(List<ActionItem> list);

    FragmentCallBack getCallaback();
}
