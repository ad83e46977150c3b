package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for Luban's OnCompressListener (the Luban image compression library is not served
 * by a registry): the callbacks of one compression.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
