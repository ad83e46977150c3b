/*
 * Holds one download URL string, readable only through its getter.
 */
package com.veldevel.net;

public class DownloadFileResultInfo {
    String down_url;

    public String getDown_url() {
        return down_url;
    }
}
