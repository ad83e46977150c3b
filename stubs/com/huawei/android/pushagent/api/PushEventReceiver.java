package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

/**
 * Stand-in for the Huawei push SDK's event receiver (the SDK is not served).
 */
public abstract class PushEventReceiver extends PushReceiver {
}
