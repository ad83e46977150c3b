/*
 * Tracks file transfers by request seq. A download asks NetApi for a URL and then fetches the file
 * over HTTP. An upload asks for an upload slot, PUTs the file on a background executor unless the
 * response's exist flag is non-zero, and then sends a finish request. mSeqMap holds each
 * transfer's FileInfo from the request until a result method removes it and broadcasts the
 * outcome. mSeqLongMap maps download seqs to file ids. Responses whose seq is no longer tracked
 * are ignored.
 */
package com.veldevel.sanlink.manager.net;

import android.content.Context;
import android.text.TextUtils;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.CacheUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.DownloadFileResultInfo;
import com.veldevel.net.NetApi;
import com.veldevel.net.UploadFile;
import com.veldevel.net.UploadFileFihishiInfo;
import com.veldevel.net.UploadFileFinish;
import com.veldevel.net.UploadFileResultInfo;
import com.veldevel.sanlink.entity.FileInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.util.HttpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileNetManager {
    private static final String TAG = "FileNetManager";
    private Context mContext;
    private NetApi mNetApi = NetApi.getInstance();

    /**
     * A concurrent map, because doUpload runs on an executor thread and removes entries from it
     * through uploadFileResult.
     */
    private Map<Long, FileInfo> mSeqMap = new ConcurrentHashMap<>();
    /**
     * Maps seq to file id for downloads only; uploads never write to it.
     */
    private Map<Long, Long> mSeqLongMap = new HashMap<>();

    public FileNetManager(Context context) {
        mContext = context;
    }

    private boolean contains(long fileId) {
        // One lookup serves two purposes: it finds a seq as a key or a file id as a value.
        // Example: with seq 5 mapped to file 900, contains(900) blocks a second download of file
        // 900, and contains(5) lets the response for seq 5 through.
        return mSeqLongMap.containsKey(fileId) || mSeqLongMap.containsValue(fileId);
    }

    public void handleRecv(int cmd, int result, Object object, long seq) {
        switch (cmd) {
            // 41 and 98 both go to downloadFileResponse; other commands are ignored here.
            case 41:
            case 98: //下载文件
                downloadFileResponse(result, object, seq);
                break;
            case 39: //上传人脸或其他文件
                uploadFileResponse(result, object, seq);
                break;
            case 40: //上传文件完成
                uploadFileFinishResponse(result, object, seq);
                break;
        }
    }

    /**
     *下载文件的请求
     */
    public void downloadFileRequest(int kind, String path, long fileId, int type, long seq) {
        // The duplicate request is failed with -1 under its own seq. That seq was never stored, so
        // its broadcast carries fileId 0, type -1 and an empty path.
        if(contains(fileId)){
            Log.i(TAG, "正在下载,不需要重复下载,fileId=" + fileId);
            downloadFileResult(-1, seq);
            return;
        }

        FileInfo fileInfo = new FileInfo(kind, path, fileId, type);

        // The entry is stored before the id check, so the -2 failure below can report the path and
        // type and then clear both maps.
        mSeqMap.put(seq, fileInfo);
        mSeqLongMap.put(seq, fileId);
        if (fileId <= 0) {
            Log.i(TAG, "downloadFileRequest error, fileId=" + fileId);
            downloadFileResult(-2, seq);
            return;
        }

        int i;

        // A positive kind selects the robot download API; zero or negative uses the general file
        // download.
        if (kind > 0) {
            i = mNetApi.downloadRobotFileInfo(fileInfo.getDownloadFileInfo(), seq);
        } else {
            i = mNetApi.onDownloadFiles(fileInfo.getDownloadFile(), seq);
        }

        // A non-zero return from the send is reported at once, which also clears the tracking
        // entries.
        if (i != 0) {
            downloadFileResult(i, seq);
        }
    }

    public void downloadFileResponse(int result, Object object, long seq) {
        Log.i(TAG, "downloadFileResponse,result=" + result + ",seq=" + seq);
        if (!contains(seq)) {
            return;
        }
        FileInfo fileInfo = mSeqMap.get(seq);

        if (result != 0 || fileInfo == null) {
            downloadFileResult(result, seq);
            return;
        }
        DownloadFileResultInfo obj = null;
        if (object instanceof DownloadFileResultInfo) {
            obj = (DownloadFileResultInfo) object;
        }
        if (obj == null) {
            downloadFileResult(-1, seq);
            return;
        }
        // The HTTP download reuses the request seq. The tracking entries are not removed here;
        // they stay until downloadFileResult runs for this seq.
        fileInfo.setUrl(obj.getDown_url());
        android.util.Log.i(TAG, "downLoadFileByHttp start");
        long resId = HttpUtil.downLoadFileByHttp(fileInfo.getUrl(), fileInfo.getPath(), seq);
        fileInfo.setResId(resId);
        android.util.Log.i(TAG, "downLoadFileByHttp end");
    }

    public void downloadFileResult(int what, long seq) {
        // These defaults (0, -1 and an empty path) are what gets broadcast when the seq is not
        // tracked. A result is broadcast in every case.
        long fileId = 0;
        int type = -1;
        String path = "";
        if (mSeqMap.containsKey(seq)) {
            FileInfo fileInfo = mSeqMap.get(seq);
            mSeqMap.remove(seq);
            mSeqLongMap.remove(seq);
            if (fileInfo != null) {
                fileId = fileInfo.getFileId();
                type = fileInfo.getType();
                path = fileInfo.getPath();
            }
        }
        BroadcastManager.fileDownLoadResponse(mContext, what, path, fileId,type, seq);
    }

    public void uploadFileRequest(int dstUid, String filePath, int fileType, long seq) {
        File file = new File(filePath);
        UploadFile uploadFile = new UploadFile();
        uploadFile.setDst_uid(dstUid);
        uploadFile.setFileName(file.getPath());
        uploadFile.setFileType(fileType);
        uploadFile.setFileSize(file.length());
        // Size and MD5 are read from the file on disk at request time. Only mSeqMap is filled for
        // uploads, so contains() does not see uploads.
        uploadFile.setMd5(AndroidUtil.getByteMD5(file.getPath()));

        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath(filePath);
        fileInfo.setType(fileType);

        mSeqMap.put(seq, fileInfo);

        int i = mNetApi.onUploadFiles(uploadFile, seq);
        if (i != 0) {
            // -1 is the file id reported on every upload failure.
            uploadFileResult(i, -1, seq);
        }
    }

    public void uploadFileResponse(final int result, Object object, final long seq) {
        FileInfo fileInfo = mSeqMap.get(seq);
        if (fileInfo == null) {
            return;
        }
        if (result != 0 || !(object instanceof UploadFileResultInfo)) {
            uploadFileResult(result, -1, seq);
            return;
        }
        final UploadFileResultInfo uploadFileResultInfo = (UploadFileResultInfo) object;
        // An exist flag of 0 means the file must be sent over HTTP PUT, which is done off the
        // calling thread. Any other value finishes at once with the file ids from the response.
        if (uploadFileResultInfo.getExist() == 0) {
            final String path = fileInfo.getPath();
            final String url = uploadFileResultInfo.getUploadUrl();
            CacheUtil.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    FileNetManager.this.doUpload(url, path, result, seq, uploadFileResultInfo);
                }
            });
        } else {
            uploadFileResult(result, uploadFileResultInfo.getFileIds(), seq);
        }
    }


    public void doUpload(String url, String path, int result, long seq, final UploadFileResultInfo uploadFileResultInfo) {
        // An empty path or URL, or a failed PUT, ends the upload with -1. Otherwise the finish
        // request carries the server's request id and file type, plus the length and MD5 read
        // again from the file.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(url)
                || !HttpUtil.uploadFileByHttpPut(url, path)) {
            uploadFileResult(-1, -1, seq);
            return;
        }
        File file = new File(path);
        uploadFileFinishRequest(uploadFileResultInfo.getReq_id(),
                uploadFileResultInfo.getFileType(), file.length(), AndroidUtil.getByteMD5(path), seq);
    }

    private void uploadFileFinishRequest(String reqId, int fileType, long length, String md5, long seq) {
        UploadFileFinish uploadFileFinish = new UploadFileFinish();
        uploadFileFinish.setFileType(fileType);
        // A cancel flag of 0 marks this as a normal completion rather than a cancelled upload.
        uploadFileFinish.setCancelFlag(0);
        uploadFileFinish.setReq_id(reqId);
        uploadFileFinish.setMd5(md5);
        int i = mNetApi.onUploadFileFinish(uploadFileFinish, seq);
        if (i != 0) {
            uploadFileResult(i, -1, seq);
        }
    }

    private void uploadFileFinishResponse(int result, Object object, long seq) {
        FileInfo fileInfo = mSeqMap.get(seq);
        if (fileInfo == null) {
            return;
        }
        UploadFileFihishiInfo uploadFileFihishiInfos = null;
        if (object instanceof UploadFileFihishiInfo) {
            uploadFileFihishiInfos = (UploadFileFihishiInfo) object;
        }
        // The server's result is passed on unchanged. The file id is -1 when the payload is not
        // UploadFileFihishiInfo.
        uploadFileResult(result, uploadFileFihishiInfos!=null ? uploadFileFihishiInfos.getFileId() : -1, seq);
    }

    private void uploadFileResult(int result, long fileId, long seq) {
        // Removing the entry first ensures that only one result per seq is broadcast; later calls
        // for the same seq find nothing and return.
        FileInfo fileInfo = mSeqMap.remove(seq);
        if (fileInfo == null) {
            return;
        }
        mSeqMap.remove(seq);
        BroadcastManager.fileUploadResponse(mContext, result, fileId, fileInfo.getType(), seq);
    }
}
