package com.veldevel.sanlink.entity;

import java.util.List;

/**
 * The banner reply of the web server as Gson reads it: the circle page reads data, the app market
 * reads bannerList; each banner has a picture, a text, a link and a type.
 */
public class BannerPicBean {
    private List<BannerListBean> data;
    private List<BannerListBean> bannerList;

    public List<BannerListBean> getData() {
        return data;
    }

    public void setData(List<BannerListBean> data) {
        this.data = data;
    }

    public List<BannerListBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerListBean> bannerList) {
        this.bannerList = bannerList;
    }

    public static class BannerListBean {
        private String banner_image;
        private String describ;
        private String link;
        private String type;
        private String url;

        public String getBanner_image() {
            return banner_image;
        }

        public String getDescrib() {
            return describ;
        }

        public String getLink() {
            return link;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
