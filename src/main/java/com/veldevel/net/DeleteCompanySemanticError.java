/*
 * Pairs an index with a reason code, both plain ints that are set and read without any range
 * check.
 */
package com.veldevel.net;

public class DeleteCompanySemanticError {
    /** 下标 */
    private int index;
    /** 原因码 */
    private int reasonCode;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }
}
