/*
 * Mutable state of one welcome entry: a file id, a name, a local path, a URL, a type, a position,
 * upload progress and state, text to speak, and an add flag. Each field has a plain getter and
 * setter with no checks, so any value is accepted as given.
 */
package com.veldevel.sanlink.app.main.life.welcome;

public class WelcomeItemInfo {
    long fileId;
    String name;
    /**
     * Unlike the other strings, path starts as an empty string rather than null, so it can be read
     * safely before setPath is called.
     */
    String path = "";
    String url;
    int type;
    int position;
    /**
     * Progress and upload state are independent ints; neither setter changes the other.
     */
    int progress;
    int uploadState;
    String speechText;
    /**
     * False until setAdd is called.
     */
    boolean add;

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public String getSpeechText() {
        return speechText;
    }

    public void setSpeechText(String speechText) {
        this.speechText = speechText;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }
}
