/*
 * Company id plus a list of integer indexs; indexs has no initial value, so it stays null until
 * setIndexs.
 */
package com.veldevel.net;

import java.util.ArrayList;

public class DeleteCompanySemanticInfo {
    int companyId;
    ArrayList<Integer> indexs;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setIndexs(ArrayList<Integer> indexs) {
        this.indexs = indexs;
    }
}
