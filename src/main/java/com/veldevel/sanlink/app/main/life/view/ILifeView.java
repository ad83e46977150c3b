/*
 * Declares no members of its own and only inherits the IBaseView contract.
 */
package com.veldevel.sanlink.app.main.life.view;

import com.veldevel.sanlink.app.base.IBaseView;

public interface ILifeView extends IBaseView {
}
