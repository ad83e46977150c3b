/*
 * Gives every model subclass the shared network-API singleton as mNetApi.
 */
package com.veldevel.sanlink.manager.model;

import com.veldevel.net.NetApi;

/**
 * 类说明：模型层基类
 */
public abstract class Base {
    protected NetApi mNetApi = NetApi.getInstance();
}
