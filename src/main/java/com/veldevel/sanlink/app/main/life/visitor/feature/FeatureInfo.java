/*
 * Mutable record of one feature entry, with an id, a URL string, a position and a type, each read
 * and written through plain accessors. Fields are package-private and default to 0 or null until
 * set.
 */
package com.veldevel.sanlink.app.main.life.visitor.feature;

public class FeatureInfo {
    int featureId;
    String oss_url;
    int position;
    int type;

    public int getFeatureId() {
        return featureId;
    }

    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }

    public String getOss_url() {
        return oss_url;
    }

    public void setOss_url(String oss_url) {
        this.oss_url = oss_url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
