/*
 * Declares the view for a country picker, which gets the list of countries to show.
 */
package com.veldevel.sanlink.app.common.account.country;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.Country;

import java.util.List;

public interface ICountryView extends IBaseView {
    void setAdapter(List<Country> countries);
}
