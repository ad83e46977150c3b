/*
 * Country picker opened for a result. initData loads the list through CountryUtil on an io thread
 * and hands it back on the main thread to setAdapter. setAdapter keeps the list and builds one
 * "name +code" row per country in the same order. A tap on row N therefore returns entry N of that
 * list as the "country" extra with RESULT_OK and closes the screen.
 */
package com.veldevel.sanlink.app.common.account.country;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.Country;
import com.veldevel.sanlink.util.CountryUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Country picker of the sign-in screens: lists the countries with their codes and returns the one
 * tapped as the "country" extra with RESULT_OK.
 */
public class CountryActivity extends BaseActivity implements ICountryView {

    private ListView mListView;
    /**
     * Starts empty and is replaced by setAdapter; row positions index into it, so it must stay in
     * step with the adapter's rows.
     */
    private List<Country> mCountries = new ArrayList<>();

    /**
     * The caller reads the chosen Country from the "country" extra in onActivityResult under the
     * same requestCode.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CountryActivity.class), requestCode);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_country);
        mListView = (ListView) findViewById(R.id.country_lv);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.qh_country));
        // just(1) only starts the chain and its value is ignored; map runs CountryUtil.getList off
        // the main thread, and the result is delivered on the main thread, where the ListView may
        // be touched.
        Flowable.just(1).map(new Function<Integer, List<Country>>() {
            @Override
            public List<Country> apply(Integer integer) throws Exception {
                return CountryUtil.getList(CountryActivity.this);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Country>>() {
                    @Override
                    public void accept(List<Country> countries) throws Exception {
                        setAdapter(countries);
                    }
                });
    }

    @Override
    protected void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Works because rows were built from mCountries in order; putExtra accepting
                // Country means it is Serializable or Parcelable.
                intent.putExtra("country", mCountries.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    public void setAdapter(List<Country> countries) {
        // A null result becomes an empty list, giving an empty ListView and no rows to tap.
        mCountries = countries == null ? new ArrayList<Country>() : countries;
        List<String> names = new ArrayList<>();
        for (Country country : mCountries) {
            // For a country named France with code 33 the row reads "France +33".
            names.add(String.format(Locale.getDefault(), "%s +%d", country.getName(), country.getCode()));
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
