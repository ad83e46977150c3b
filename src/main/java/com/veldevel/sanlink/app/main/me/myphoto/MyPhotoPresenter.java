/*
 * Loads, groups and deletes the user's photo files for the photo screen, working on the view's
 * shared item list. initPhotoLibrary scans a capture folder and a video folder on an IO thread and
 * turns each JPEG into a ScreenShot. It then flattens them into date strings, each followed by
 * that date's shots newest first, and hands the list to the view on the main thread. Check state
 * lives on each ScreenShot, and clickCheckAll, clickcancel and checkSelectItem keep the select-all
 * flag and label in line with it. Deletion runs showDeleteDialog, then clickDelete and doDelete,
 * which removes checked files off the UI thread, drops emptied date headers and swaps the list
 * contents.
 */
package com.veldevel.sanlink.app.main.me.myphoto;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.view.View;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.PhotoGroup;
import com.veldevel.sanlink.entity.ScreenShot;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.TimeUtils;
import com.veldevel.sanlink.view.RemindDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyPhotoPresenter extends BasePresenter {

    /**
     * Results of checkSelectItem that tell the main thread how to set the select-all label and
     * flag; NO_CHANGE leaves both untouched.
     */
    public static final int SELECT_ALL = 0;
    public static final int UN_SELECT_ALL = 1;
    public static final int NO_CHANGE = 3;

    private IMyPhotoView mPhotoView;
    /**
     * Created on the first delete request and reused afterwards.
     */
    private RemindDialog mDeleteDialog;

    public MyPhotoPresenter(Context context, IMyPhotoView view) {
        super(context);
        mPhotoView = view;
    }


    public void doInit() {
        initTitleTv();
    }

    private void initTitleTv() {
        mPhotoView.getTitleTv().setText(mContext.getString(R.string.mycenter_my_photos));
        mPhotoView.getTitleTv().setVisibility(View.VISIBLE);
    }

    public void initPhotoLibrary() {

        // Flowable.just(1) only triggers a single run of the map on an IO thread. The lock on the
        // presenter keeps this scan and checkSelectItem's count from running at the same time.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, ArrayList<Object>>() {
                    @Override
                    public ArrayList<Object> apply(Integer integer) throws Exception {
                        synchronized (MyPhotoPresenter.this) {
                            ArrayList<PhotoGroup> dataList = new ArrayList<>();
                            ArrayList<ScreenShot> capturelist = new ArrayList<>();
                            // Order matters: index 0 is the capture folder and index 1 the video
                            // folder, and readFileToBean treats index 1 as a video thumbnail.
                            String[] filePath = {getScreenShotPath("capture")
                                    , getScreenShotPath("video")};
                            File subFile, filepath;
                            for (int i = 0; i < filePath.length; i++) {
                                filepath = new File(filePath[i]);
                                LogUtils.e(null, "filepath=" + filepath.getPath());
                                if (filepath != null && filepath.exists() && filepath.isDirectory()) {
                                    File[] files = filepath.listFiles();
                                    if (files != null) {
                                        LogUtils.e(null, "subFile.length=" + files.length);
                                        for (int j = 0; j < files.length; j++) {
                                            subFile = files[j];
                                            // Only names ending in .jpg or .jpeg, in any letter
                                            // case, become shots; other files in the folders are
                                            // ignored.
                                            if (subFile.getName() != null
                                                    && (subFile.getName().toLowerCase().endsWith(".jpg")
                                                    || subFile.getName().toLowerCase().endsWith(".jpeg"))) {
                                                capturelist.add(readFileToBean(i, subFile));
                                            }
                                        }
                                    }
                                }
                            }
                            // dataList starts empty here; the grouping step clears and fills it.
                            return groupDataByCaptureTime(dataList, capturelist);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Object>>() {
                    @Override
                    public void accept(ArrayList<Object> list) throws Exception {
                        // Runs on the main thread and replaces the view's list contents, which
                        // also notifies the adapter and updates the empty layout.
                        mPhotoView.setScreenShotList(list);
                    }
                }));

    }

    private ScreenShot readFileToBean(int i, File subFile) {
        LogUtils.e(null, "图片路径=" + subFile.getPath());
        ScreenShot shot = new ScreenShot();
        // Each new bean starts ungrouped so groupDataByCaptureTime can place it.
        shot.setIsGrouped(0);
        shot.setFilePath(subFile.getPath());
        shot.setFileName(subFile.getName());

        // Times in the name are seconds and are scaled to milliseconds. Example: "v_100_160.jpg"
        // gives start and capture 100000, end 160000, a .rec path beside the image, and a total
        // length string built from 60 seconds.
        if (i == 1) {
            shot.setHasRecord(1);
            shot.setRecordPath(getVideoPath(shot.getFilePath()));
            shot.setVideoStartTime(getVideoStartTime(shot.getFileName()) * 1000);
            shot.setCaptureTime(getVideoStartTime(shot.getFileName()) * 1000);
            shot.setVideoEndTime(getVideoEndTime(shot.getFileName()) * 1000);

            shot.setRecordTotalTime(TimeUtils.getTimeTotalLenthString(
                    getVideoEndTime(shot.getFileName())
                            - getVideoStartTime(shot.getFileName())));
        } else {
            shot.setHasRecord(0);
            // A capture name such as "c_100.jpg" gives a capture time of 100000 ms.
            shot.setCaptureTime(getImagecaptureTime(shot.getFileName()) * 1000);
        }
        // The group key is the capture day, formatted with a Chinese pattern or yyyy-MM-dd
        // depending on the locale check, so shots from the same day share one header string.
        shot.setGroupTime(TimeUtils.formatDate(
                AndroidUtil.isChinese(mContext) ? "yyyy年MM月dd日" : "yyyy-MM-dd", shot.getCaptureTime()));
        LogUtils.e(null, "shot.getGroupTime=" + shot.getGroupTime() + "，shot.getCaptureTime()="
                + shot.getCaptureTime());
        return shot;
    }

    /***
     * 获取对应的视频路径
     */
    private String getVideoPath(String filePath) {
        if (filePath == null)
            return "";
        // Callers only pass paths of .jpg or .jpeg files, so a dot is present; "/d/v_1_2.jpg"
        // becomes "/d/v_1_2.rec".
        return filePath.substring(0, filePath.lastIndexOf(".")) + ".rec";
    }

    /**
     * Field 1 after splitting on "_". A missing or non-numeric field returns the fixed fallback,
     * which callers scale like a parsed value. The extension after the last dot is stripped
     * whatever its spelling or case.
     */
    private long getVideoStartTime(String videoStartTime) {
        try {
            return Long.valueOf(videoStartTime.substring(0, videoStartTime.lastIndexOf(".")).split("_")[1]);
        } catch (Exception e) {
            return 1451577600L;
        }
    }


    /**
     * Same parsing as getVideoStartTime, but takes field 2: "v_100_160.jpg" becomes "v_100_160"
     * and then yields 160. If both fields fail, both return the fallback, so the total length
     * becomes zero.
     */
    private long getVideoEndTime(String videoEndTime) {
        try {
            return Long.valueOf(videoEndTime.substring(0, videoEndTime.lastIndexOf(".")).split("_")[2]);
        } catch (Exception e) {
            return 1451577600L;
        }
    }

    /**
     * Capture photos use field 1, as video start times do; "c_100_x.jpg" yields 100.
     */
    private long getImagecaptureTime(String imageCaptureTime) {
        try {
            return Long.valueOf(imageCaptureTime.substring(0, imageCaptureTime.lastIndexOf(".")).split("_")[1]);
        } catch (Exception e) {
            return 1451577600L;
        }
    }

    /***
     * 判断视频与图片的拍摄时间是为一组
     * @param groupList
     * @param screenShotList
     */
    private ArrayList<Object> groupDataByCaptureTime(ArrayList<PhotoGroup> groupList, ArrayList<ScreenShot> screenShotList) {
        ArrayList<Object> list = new ArrayList<>();
        int count = screenShotList.size();
        LogUtils.e(null, "总图片数=" + count);
        // An empty input returns an empty list. A single shot becomes its date header followed by
        // the shot, without sorting.
        if (count == 0) {

        } else if (count == 1) {
            list.add(screenShotList.get(0).getGroupTime());
            list.add(screenShotList.get(0));
        } else {
            // Sorting newest first makes same-day shots adjacent, which the inner loop relies on:
            // it stops at the first shot with a different date.
            Collections.sort(screenShotList, new ScreenShotSort());
            PhotoGroup group;
            groupList.clear();
            for (int i = 0; i < count; i++) {
                // Shots already taken into an earlier group are skipped, so each shot lands in
                // exactly one group.
                if (screenShotList.get(i).getIsGrouped() == 0) {
                    group = new PhotoGroup();
                    group.addShot(screenShotList.get(i));
                    screenShotList.get(i).setIsGrouped(1);
                    group.setDate(screenShotList.get(i).getGroupTime());
                    groupList.add(group);
                    for (int j = i + 1; j < count; j++) {
                        if (screenShotList.get(j).getGroupTime().equals(group.getDate()) && screenShotList.get(j).getIsGrouped() == 0) {
                            group.addShot(screenShotList.get(j));
                            screenShotList.get(j).setIsGrouped(1);
                        } else if (!screenShotList.get(j).getGroupTime().equals(group.getDate())) {
                            break;
                        }
                    }
                }
            }
            //分组打印
            for (int i = 0; i < groupList.size(); i++) {
                LogUtils.e(null, "groupd[" + i + "]child  size=" + groupList.get(i).getShotList().size());
            }

            //将分组后的数据装进List
            for (PhotoGroup photoGroup : groupList) {
                list.add(photoGroup.getDate());
                for (ScreenShot shot : photoGroup.getShotList()) {
                    list.add(shot);
                }
            }
        }
        return list;
    }


    private class ScreenShotSort implements Comparator<ScreenShot> {

        @Override
        public int compare(ScreenShot lhs, ScreenShot rhs) {
            // Later capture times sort first. Ties return 0, and since Collections.sort is stable,
            // tied shots keep their scan order.
            if (lhs.getCaptureTime() < rhs.getCaptureTime()) {
                return 1;
            } else if (lhs.getCaptureTime() > rhs.getCaptureTime()) {
                return -1;
            } else {
                return 0;
            }
        }
    }


    private String getScreenShotPath(String dir) {
        StringBuilder url = new StringBuilder("");
        // The path is the app's files directory, a fixed folder, the user id from CommonUtil, then
        // the subfolder. Missing directories are created, so the scan normally finds an existing,
        // possibly empty folder.
        url.append(mContext.getApplicationContext().getFilesDir() + "/qhlink/");
        url.append(CommonUtil.getUid(mContext));
        url.append("/" + dir);
        File file = new File(url.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return url.toString();
    }

    public void clickcancel() {
        //恢复标志位
        for (Object ob : mPhotoView.getScreenShotList()) {
            if (ob != null && ob instanceof ScreenShot) {
                ((ScreenShot) ob).setChecked(0);
            }
        }
        mPhotoView.getAdapter().setInDeleteMode(false);
        mPhotoView.getAdapter().notifyDataSetChanged();
        mPhotoView.setIsCheckAll(false);
        // With the flag just set to false, the label always reads check_all here.
        mPhotoView.getCheckAllTv().setText(mPhotoView.isCheckedAll() ? mContext.getString(R.string.uncheck_all) : mContext.getString(R.string.check_all));
        mPhotoView.getDeleteBar().setVisibility(View.INVISIBLE);

    }

    public void clickCheckAll() {

        //切换勾选状态
        for (Object ob : mPhotoView.getScreenShotList()) {
            if (ob != null && ob instanceof ScreenShot) {
                ((ScreenShot) ob).setChecked(mPhotoView.isCheckedAll() ? 0 : 1);
            }
        }
        mPhotoView.getAdapter().notifyDataSetChanged();
        mPhotoView.setIsCheckAll(!mPhotoView.isCheckedAll());
        mPhotoView.getCheckAllTv().setText(mPhotoView.isCheckedAll() ? mContext.getString(R.string.uncheck_all) : mContext.getString(R.string.check_all));
    }

    public void checkSelectItem() {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // Counts checked and total shots on an IO thread under the same lock as
                        // the photo scan.
                        synchronized (MyPhotoPresenter.this) {
                            int selectcount = 0;
                            int totalcount = 0;
                            for (Object ob : mPhotoView.getScreenShotList()) {
                                if (ob != null && ob instanceof ScreenShot) {
                                    totalcount++;
                                    if (((ScreenShot) ob).isChecked() == 1) {
                                        selectcount++;
                                    }
                                }
                            }
                            //当前是全部勾选状态
                            if (totalcount == selectcount) {
                                return UN_SELECT_ALL;
                                //当前不是全部勾选状态,恢复改为没有勾选的状态
                            } else if (totalcount - 1 == selectcount) {
                                return SELECT_ALL;
                            } else {
                                return NO_CHANGE;
                            }
                        }

                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // SELECT_ALL shows check_all and clears the flag; UN_SELECT_ALL shows
                        // uncheck_all and sets it.
                        if (integer == NO_CHANGE) return;
                        mPhotoView.getCheckAllTv().setText(
                                mContext.getString(integer == SELECT_ALL ? R.string.check_all : R.string.uncheck_all)
                        );
                        mPhotoView.setIsCheckAll(integer == SELECT_ALL ? false : true);
                    }
                }));

    }

    public void clickDelete() {
        // The progress dialog stays up until the background deletion finishes and the main-thread
        // consumer dismisses it.
        mPhotoView.showDialog();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, int[]>() {
                    @Override
                    public int[] apply(Integer integer) throws Exception {
                        // result[0] receives the number of deleted image files and result[1] the
                        // number of failed deletions.
                        int[] result = new int[2];
                        doDelete(result);
                        return result;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<int[]>() {
                    @Override
                    public void accept(int[] integer) throws Exception {
                        mPhotoView.dismissDialog();
                        mPhotoView.getAdapter().notifyDataSetChanged();
                        mPhotoView.updateDataLayout();
                        // The plural string is used when more than one file was deleted. The
                        // Chinese variant below drops the spaces, so 3 files give "3" directly
                        // followed by both strings.
                        String msg = String.format("%d %s %s", integer[0],
                                mContext.getString(integer[0] > 1 ? R.string.file_num : R.string.file_num_single),
                                mContext.getString(R.string.delete_succ));

                        //针对中文的显示进行优化调整
                        msg = AndroidUtil.isChinese(mContext) ? String.format("%d%s%s", integer[0],
                                mContext.getString(integer[0] > 1 ? R.string.file_num : R.string.file_num_single),
                                mContext.getString(R.string.delete_succ)) : msg;

                        mPhotoView.show(msg);
                    }
                }));

    }

    private void doDelete(int[] result) {
        ArrayList<Object> screenShotList = mPhotoView.getScreenShotList();
        ArrayList<Object> newList = new ArrayList<>();
        int deleteCount = 0;
        int deleteFailedCount = 0;
        // Unchecked shots and every non-shot entry, such as date headers, are copied to newList. A
        // checked shot leaves the list whether or not its file delete succeeded.
        for (Object ob : screenShotList) {
            if (ob != null && ob instanceof ScreenShot) {
                if (((ScreenShot) ob).isChecked() == 1) {
                    if (deleteFile(((ScreenShot) ob).getFilePath())) {
                        deleteCount++;
                    } else {
                        deleteFailedCount++;
                    }
                    // The companion .rec file of a video shot is deleted too, but its result is
                    // not counted.
                    if (((ScreenShot) ob).getHasRecord() == 1) {
                        deleteFile(((ScreenShot) ob).getRecordPath());
                    }
                } else {
                    newList.add(ob);
                }
            } else {
                newList.add(ob);
            }

        }
        // Orphaned headers are removed before the view's list is refilled. changeDataList does not
        // notify, so clickDelete's consumer refreshes the adapter on the main thread.
        filterData(newList);
        mPhotoView.changeDataList(newList);
        result[0] = deleteCount;
        result[1] = deleteFailedCount;
    }


    /***
     * 剔除无效标题
     * @param dataList
     */
    private void filterData(ArrayList<Object> dataList) {
        if (dataList == null) return;
        int count = dataList.size();
        // A list holding only one header string becomes empty.
        if (dataList.size() == 1 && dataList.get(0) != null && dataList.get(0) instanceof String) {
            dataList.clear();
            return;
        }
        ArrayList<Object> objects = new ArrayList<>();
        objects.addAll(dataList);
        ArrayList<Integer> stringIndexList = new ArrayList<Integer>();
        int k = 0;
        for (Object ob : dataList) {
            if (ob != null && ob instanceof String) {
                stringIndexList.add(k);
            }
            k++;
        }
        if (stringIndexList.size() == 0) return;
        // A header is removed when it is the last element or when the next header directly follows
        // it, meaning no shots remain under it. Example: A, B, s3 drops A; A, s1, B drops B.
        // Removal is by value and takes the first equal string, and date headers differ from each
        // other.
        for (int l = 0; l < stringIndexList.size(); l++) {
            if (stringIndexList.get(l) == count - 1) {
                objects.remove(dataList.get(stringIndexList.get(l)));
                break;
            }
            if (l + 1 < stringIndexList.size()
                    && stringIndexList.get(l + 1) - stringIndexList.get(l) <= 1) {
                objects.remove(dataList.get(stringIndexList.get(l)));
            }
        }
        dataList.clear();
        dataList.addAll(objects);

    }


    public void showDeleteDialog() {
        int selectCount = 0;
        for (Object object : mPhotoView.getScreenShotList()) {
            if (object != null && object instanceof ScreenShot) {
                if (((ScreenShot) object).isChecked() == 1) {
                    selectCount++;
                }
            }
        }

        // With nothing checked, a toast is shown and no dialog opens.
        if (selectCount == 0) {
            mPhotoView.show(mContext.getString(R.string.no_item_selected));
            return;
        }

        // The confirm button dismisses the dialog before starting the deletion.
        if (mDeleteDialog == null) {
            mDeleteDialog = new RemindDialog(mContext);
            mDeleteDialog.setDialogMessage(mContext.getString(R.string.sure_to_delete_choosed_item));
            mDeleteDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteDialog.dismiss();
                    clickDelete();
                }
            });
        }
        mDeleteDialog.show();
    }


    /***
     * 删除文件
     */
    private boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Only an existing regular file is deleted, and the result of File.delete is returned; a
        // null path, a missing path or a directory returns false.
        if (file != null && file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }

}
