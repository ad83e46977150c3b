package com.veldevel.sanlink.entity;

import java.util.List;

/**
 * The version reply of the web server as Gson reads it: the newest release first, with its
 * version name, its description and the link of its APK.
 */
public class UpdateInfoBean {
    private List<RecordListBean> recordList;

    public List<RecordListBean> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<RecordListBean> recordList) {
        this.recordList = recordList;
    }

    public static class RecordListBean {
        private String version;
        private String describ;
        private String apk;

        public String getVersion() {
            return version;
        }

        public String getDescrib() {
            return describ;
        }

        public String getApk() {
            return apk;
        }
    }
}
