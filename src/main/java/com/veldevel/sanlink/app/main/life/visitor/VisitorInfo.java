/*
 * Mutable record of one visitor: ids, name and contact fields, a remark, a date string, an image
 * location, face data, robot voice and action, and a list of feature entries. Fields are
 * package-private, so classes in this package can read and set them without the accessors.
 * faceType, faceData and robotAction can be set but have no getters here.
 */
package com.veldevel.sanlink.app.main.life.visitor;

import com.veldevel.sanlink.app.main.life.visitor.feature.FeatureInfo;

import java.util.ArrayList;
import java.util.List;

public class VisitorInfo {
    int logId;
    int u_id;
    int faceId;
    int featureId;
    int faceType;
    int type;
    int position;
    String visitorName;
    String phone;
    String remark;
    String dateTime;
    String ossUrl;
    String faceData;
    String robotVoice;
    String robotAction;
    /**
     * Starts as an empty list. addFeature appends in call order and keeps duplicates.
     */
    List<FeatureInfo> featureInfoList = new ArrayList<>();

    public int getLogId() {
        return logId;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public int getU_id() {
        return u_id;
    }

    public void setU_id(int u_id) {
        this.u_id = u_id;
    }

    public int getFaceId() {
        return faceId;
    }

    public void setFaceId(int faceId) {
        this.faceId = faceId;
    }

    public int getFeatureId() {
        return featureId;
    }

    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }

    public void setFaceType(int faceType) {
        this.faceType = faceType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getOssUrl() {
        return ossUrl;
    }

    public void setOssUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }

    public void setFaceData(String faceData) {
        this.faceData = faceData;
    }

    public String getRobotVoice() {
        return robotVoice;
    }

    public void setRobotVoice(String robotVoice) {
        this.robotVoice = robotVoice;
    }

    public void setRobotAction(String robotAction) {
        this.robotAction = robotAction;
    }

    /**
     * Returns the list itself, so changes made by the caller change this visitor.
     */
    public List<FeatureInfo> getFeatureInfoList() {
        return featureInfoList;
    }

    public void addFeature(FeatureInfo info) {
        featureInfoList.add(info);
    }
}
