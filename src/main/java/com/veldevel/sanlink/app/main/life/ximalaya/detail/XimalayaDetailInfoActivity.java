/*
 * Shows an album's full introduction: the title, tag and description from the Intent extras
 * "album_title", "album_tag" and "album_info", with the description scrollable. The back icon
 * closes the screen.
 */
package com.veldevel.sanlink.app.main.life.ximalaya.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;

/**
 * 专辑介绍 展示
 */

public class XimalayaDetailInfoActivity extends BaseActivity implements View.OnClickListener{

    private ImageView leftImg;
    private TextView titleName, mTitle, mTag, mInfo;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ximalaya_info);

        leftImg = (ImageView)findViewById(R.id.header_back_iv);
        titleName = (TextView)findViewById(R.id.header_title_tv);
        mTitle = (TextView)findViewById(R.id.album_name);
        mTag = (TextView)findViewById(R.id.album_tag);
        mInfo = (TextView) findViewById(R.id.album_info);

        titleName.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initListener() {
        leftImg.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleName.setText(getString(R.string.album_intro_detail));
        // Lets a long description scroll inside its TextView instead of being cut off.
        mInfo.setMovementMethod(ScrollingMovementMethod.getInstance());

        Intent intent = getIntent();
        String name = intent.getStringExtra("album_title");
        String tag = intent.getStringExtra("album_tag");
        String info = intent.getStringExtra("album_info");

        mTitle.setText(name);
        // A null tag leaves the layout's default text; an empty tag shows the tag_is_null string
        // instead of a blank.
        if (tag != null){
            mTag.setText(tag.length()==0?getString(R.string.tag_is_null):tag);
        }

        mInfo.setText(info);


    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void saveData(Bundle outState) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back_iv:
                finish();

                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
