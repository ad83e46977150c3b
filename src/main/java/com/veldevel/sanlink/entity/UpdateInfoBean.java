package com.veldevel.sanlink.entity;

import java.util.List;

public class UpdateInfoBean {
    public static class RecordListBean {
    }
}
