/*
 * Plain holder for one list's paging state, with no logic. Nothing derives totalPage from
 * totalCount and pageSize, and nothing keeps currentPage at or below totalPage, so whoever fills
 * it must keep the four values consistent.
 */
package com.veldevel.sanlink.app.main.me.mps.entity;

/** Paging state of a list: the page shown (from 1), its size and the totals. */
public class Page {

    private int currentPage;
    private int pageSize;
    private int totalCount;
    private int totalPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
