/*
 * Screen that only shows the teaching-material layout; the static startActivity helper opens it
 * from a given Context. The data, listener, receiver and save hooks from BaseActivity are left
 * empty.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;

public class TeachMaterialActivity extends BaseActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TeachMaterialActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        // The layout is the screen's only setup.
        setContentView(R.layout.activity_teach_material);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void saveData(Bundle outState) {

    }
}
