/*
 * Shows an image in a crop view and returns the cropped result to the caller as a file URI. A
 * caller starts it for a result with the source path and a target width and height, and can
 * optionally allow a square or rectangle choice. initData reads the path and sets the crop ratio.
 * The image itself loads later, when onMessage receives code 100 posted on the inherited handler.
 * Saving crops the bitmap and writes it as PNG into the cache directory on a background thread,
 * then sets RESULT_OK with the file URI and finishes.
 */
package com.veldevel.sanlink.app.main.life.retail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    private SeniorCropImageView cropImageView;
    private TextView save_btn,square_btn,rectangle_btn;
    /**
     * Source image path from the "path" extra; it is used both to load the crop view and to pick
     * the saved file's extension.
     */
    private String path;


    /**
     * Without the "canChoose" extra the ratio buttons are never made visible here, so the crop
     * stays at width/height.
     */
    public static void startActivity(Activity activity,String path, int crop_width,int crop_height, int request_code) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("path",path);
        intent.putExtra("width",crop_width);
        intent.putExtra("height",crop_height);
        activity.startActivityForResult(intent,request_code);
    }

    public static void startActivity(Activity activity,String path, int crop_width,int crop_height, int request_code,boolean canChooseRatio) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("path",path);
        intent.putExtra("width",crop_width);
        intent.putExtra("height",crop_height);
        intent.putExtra("canChoose",canChooseRatio);
        activity.startActivityForResult(intent,request_code);
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_crop_image);
        cropImageView = (SeniorCropImageView) findViewById(R.id.cropView);
        save_btn = (TextView) findViewById(R.id.save_btn);
        square_btn = (TextView) findViewById(R.id.square_tv);
        rectangle_btn = (TextView) findViewById(R.id.rectangle_tv);
    }

    @Override
    protected void initListener() {
        save_btn.setOnClickListener(this);
        square_btn.setOnClickListener(this);
        rectangle_btn.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        path = getIntent().getStringExtra("path");
        boolean canChooseRatio = getIntent().getBooleanExtra("canChoose",false);
        if(canChooseRatio){
            square_btn.setVisibility(View.VISIBLE);
            rectangle_btn.setVisibility(View.VISIBLE);
        }
        initCorpView(false);

    }

    private void initCorpView(boolean useWidth) {
        // Missing extras read as 0. With useWidth false the ratio is width/height, so 800x600
        // gives 1.33. With useWidth true the width is divided by itself, giving 1.0 for a square
        // crop.
        int width = getIntent().getIntExtra("width",0);
        int height = getIntent().getIntExtra("height",0);
        int base = useWidth == true ? width : height;
        float ratio = ((float)width * 1.0f )/((float) base * 1.0f);
        cropImageView.setCropRatio(ratio);
        cropImageView.setCropRectPadding(10.0f);
        // Each call replaces the loading listener, so a progress dialog covers every image load.
        cropImageView.setBitmapLoadingListener(new SeniorCropImageView.onBitmapLoadListener() {
            @Override
            public void onLoadPrepare() {
                showDialog();
            }
            @Override
            public void onLoadFinish() {
                dismissDialog();
            }
        });
        // Every call, including each ratio switch, posts code 100 again, so the image is reloaded
        // from path under the new ratio.
        handler.sendEmptyMessage(100);
    }

    @Override
    public void onMessage(Message msg) {
        if(msg.what == 100){
            cropImageView.setImagePath(path);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.save_btn:
                saveImage();
                break;
            case R.id.square_tv:
                // Marks the chosen button with the bottom-border drawable and clears the other
                // one, then rebuilds the crop at ratio 1.
                square_btn.setBackgroundResource(R.drawable.textview_bottom_border);
                rectangle_btn.setBackground(null);
                initCorpView(true);
                break;
            case R.id.rectangle_tv:
                rectangle_btn.setBackgroundResource(R.drawable.textview_bottom_border);
                square_btn.setBackground(null);
                initCorpView(false);
                break;
        }
    }

    private void saveImage() {
        showDialog();
        Bitmap bitmap;
        // If cropping runs out of memory, the uncropped original bitmap is saved instead.
        try{
            bitmap = cropImageView.saveCrop();
        }catch (OutOfMemoryError e){
            bitmap = cropImageView.getOriginBitmap();
        }
        final Bitmap finalImageViewBitmap = bitmap;
        // File writing runs off the main thread, and setResult and finish are called from this
        // thread once the PNG is written.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int last = path.lastIndexOf(".");
                // The name is the current time in milliseconds plus the source extension, so
                // "/x/a.jpg" becomes "<millis>.jpg", and "/x.y/a" with no extension "<millis>.png".
                // The content is always PNG whatever the extension.
                String name = String.format("%d%s", System.currentTimeMillis(),
                        last > path.lastIndexOf("/") ? path.substring(last) : ".png");
                // The returned URI is built from the same directory and name, so it points at this
                // file.
                File file = new File(getCacheDir(), name);
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    finalImageViewBitmap.compress(Bitmap.CompressFormat.PNG,100,fos);
                    fos.flush();
                    fos.close();
                    Uri uri = Uri.fromFile(new File(getCacheDir(), name));
                    Intent intent = new Intent();
                    intent.setData(uri);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void saveData(Bundle outState) {

    }

}
