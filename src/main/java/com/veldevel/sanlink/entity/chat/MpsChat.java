/*
 * An official-account chat made from a base chat by copying every base field, with ten fields of
 * its own that start at 0 or null. Each setter stores its value unchanged. Eight of the fields
 * also have a getter, while digest and effective can only be set.
 */
package com.veldevel.sanlink.entity.chat;

/**
 * Official-account (mps) message: the package and module that sent it, and the article it
 * forwards (cover, name, digest, link).
 */
public class MpsChat extends BaseChat {
    private String packageName;
    private String module;
    private String mpsName;
    private String company;
    private String cover;
    private String name;
    private String digest;
    /**
     * A long, unlike flag, which is an int; this class fixes no unit for it.
     */
    private long effective;
    private String link;
    /**
     * Any int is stored, and this class gives its values no meaning.
     */
    private int flag;

    public MpsChat(BaseChat chat) {
        // The base fields, userInfo and groupChatInfo included, are taken over as in BaseChat's
        // copy constructor, so both chats share those two objects.
        super(chat);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getMpsName() {
        return mpsName;
    }

    public void setMpsName(String mpsName) {
        this.mpsName = mpsName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setEffective(long effective) {
        this.effective = effective;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
