/*
 * Loads the record image for MorningCheckDetailActivity from the static redPointItem's url and
 * shows it in the given ImageView. Glide first delivers a bitmap. Then, on an io thread, red boxes
 * from the item's "reddot" array are drawn onto it when Constant.openLog is on, and Glide's
 * download of the same url supplies a local file path. The bitmap is set on the view on the main
 * thread, and openView later passes the stored path to PictureBrowseActivity. The path is the only
 * state shared between the background step and openView.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import io.reactivex.Flowable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.ImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.veldevel.lib.util.FileUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.picture.browse.PictureBrowseActivity;
import com.veldevel.sanlink.entity.Constant;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class MorningCheckDetailPresenter extends BasePresenter {
    private ImageView imageView;
    private Context context;


    public MorningCheckDetailPresenter(Context mContext) {
        super(mContext);
        this.context = mContext;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Must be called before loadImage, because the main-thread consumer sets the bitmap on this
     * view.
     */
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Does nothing when the static item is null, so no image appears and filePath stays unset.
     */
    public void loadImage() {
        RedPointItem redPointItem = MorningCheckDetailActivity.redPointItem;
        if (redPointItem != null) {
            String url = redPointItem.getUrl();
            Glide.with(mContext).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    handle(resource);
                }
            });
        }
    }

    /**
     * Written on the io thread in handle and read on the main thread by openView. It stays null
     * until the first download completes.
     */
    private String filePath;

    public void handle(Bitmap bitmap) {
        // The subscription goes into mDisposable, which is shared with BasePresenter.
        mDisposable.add(Flowable.just(bitmap).map(new Function<Bitmap, Bitmap>() {
            @Override
            public Bitmap apply(Bitmap bitmap) throws Exception {
                RedPointItem redPointItem = MorningCheckDetailActivity.redPointItem;
                // Boxes are drawn only while Constant.openLog is true. Otherwise the bitmap is
                // shown unchanged.
                if (redPointItem != null &&Constant.openLog) {
                    JSONObject jsonObject = redPointItem.getObject();
                    if (jsonObject != null) {
                        JSONArray array = jsonObject.getJSONArray("reddot");
                        if (array != null) {
                            // The boxes are drawn directly into the Glide bitmap, and that same
                            // bitmap is returned and shown.
                            Canvas canvas = new Canvas(bitmap);
                            Paint paint = new Paint();
                            paint.setColor(Color.RED);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(3);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject tem = array.getJSONObject(i);
                                int x = tem.getInt("x");
                                int y = tem.getInt("y");
                                int width = tem.getInt("width");
                                int height = tem.getInt("height");

                                // With x = 100 and width = 20, this rectangle spans 90 to 110
                                // horizontally; the same applies to y and height.
                                Rect rect = new Rect(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
                                // Halving uses integer division, so width 21 also gives 90 to 110
                                // for x = 100, because the remainder is dropped.
                                canvas.drawRect(rect, paint);
                            }
                        }
                    }
                }
                // The temp file is deleted first. If the download below fails, filePath is cleared
                // so the viewer is not opened.
                filePath = String.format("%s/.temp.jpg", FileUtil.getFilePath(context));
                File file = new File(filePath);
                file.delete();

                // target.get() blocks until the download finishes, which is why this map runs on
                // Schedulers.io().
                FutureTarget<File> target = Glide.with(mContext).load(redPointItem.getUrl()).downloadOnly(bitmap.getWidth(), bitmap.getHeight());
                try {
                    File target1 = target.get();
                    filePath = target1.getAbsolutePath();
                    Log.i("BasePresenter", filePath);
                } catch (InterruptedException e) {
                    filePath = null;
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    filePath = null;
                    e.printStackTrace();
                }
                return bitmap;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                // This runs on the main thread because of observeOn, which the view update needs.
                imageView.setImageBitmap(bitmap);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Any error is only printed. The view keeps its old image, and filePath keeps its
                // last value.
                throwable.printStackTrace();
            }
        }));

    }

    public void openView() {
        // This check covers both a null path and an empty one, so taps before the download ends,
        // or after it fails, do nothing.
        if (!TextUtils.isEmpty(filePath)) {
            PictureBrowseActivity.startActivity(mContext, filePath, R.mipmap.morentupian);
        }
    }
}
