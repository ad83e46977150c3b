package com.veldevel.sanlink.manager;

public class GlideRequests extends com.bumptech.glide.RequestManager {
}
