package com.veldevel.sanlink.entity;

import java.util.List;

public class BannerPicBean {
    public static class BannerListBean {
    }
}
