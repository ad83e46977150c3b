/*
 * Detail screen for one morning check record. It shows the name, time, status and temperature that
 * the caller puts into the intent, plus an image loaded through MorningCheckDetailPresenter from
 * the static redPointItem. Tapping the image asks the presenter to open it in the picture browser.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;

public class MorningCheckDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView detect_image;
    private TextView name_text;
    private TextView temperature_tv;
    private TextView time_text;
    private TextView status_tv;
    private TextView name_title;
    private TextView time_title;
    private TextView status_title;
    private MorningCheckDetailPresenter mPresenter;
    /**
     * Must be set before startActivity. The presenter reads it for the image url and the box data,
     * and it is cleared when the screen finishes (kept when it is rebuilt, as on a turn).
     */
    static public RedPointItem redPointItem;

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initReceiver() {

    }

    /**
     * Only these five strings travel in the intent. The image and box data come from the static
     * redPointItem, which the caller sets.
     */
    public static void startActivity(Context context, String name, String time, String url, String
            status, String temperature) {
        Intent intent = new Intent(context, MorningCheckDetailActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("time", time);
        intent.putExtra("url", url);
        intent.putExtra("temperature", temperature);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_morning_check_detail);
        detect_image = (ImageView) findViewById(R.id.detect_image);
        name_text = (TextView) findViewById(R.id.name_text);
        temperature_tv = (TextView) findViewById(R.id.temperature_text);
        time_text = (TextView) findViewById(R.id.time_text);
        status_tv = (TextView) findViewById(R.id.status);
        name_title = (TextView) findViewById(R.id.name_title);
        time_title = (TextView) findViewById(R.id.time_title);
        status_title = (TextView) findViewById(R.id.status_title);
    }

    @Override
    protected void initListener() {
        detect_image.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.baby_attendance_check_detail);
        mPresenter = new MorningCheckDetailPresenter(this);
        // The image view must reach the presenter before loadImage, because the loaded bitmap is
        // shown in it.
        mPresenter.setImageView(detect_image);
        String name = getIntent().getStringExtra("name");
        String time = getIntent().getStringExtra("time");
        String status = getIntent().getStringExtra("status");
        String temperature = getIntent().getStringExtra("temperature");
        // Loading starts here and completes asynchronously, so the text fields below are usually
        // filled before the image appears.
        mPresenter.loadImage();
        name_text.setText(name);
        time_text.setText(time);
        status_tv.setText(status);

        // Each title gets a trailing colon through the "%s:" format.
        name_title.setText(String.format("%s:",getString(R.string.baby_attendance_check_user)));
        time_title.setText(String.format("%s:",getString(R.string.baby_attendance_check_time)));
        status_title.setText(String.format("%s:",getString(R.string.baby_attendance_check_result)));

        // An empty or null temperature is shown as "-".
        if (TextUtils.isEmpty(temperature)){
            temperature = "-";
        }
        temperature_tv.setText(temperature);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only when the screen is really finishing, so a recreated instance still finds
        // the item.
        if (isFinishing()) {
            redPointItem = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detect_image:
                // Does nothing until the presenter has a file path from a finished download.
                mPresenter.openView();
                break;
            default:
                break;
        }
    }
}
