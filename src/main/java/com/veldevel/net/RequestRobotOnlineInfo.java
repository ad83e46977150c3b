/*
 * Groups robot uids by company: each CompanyRobotList pairs one company id with a list of robot
 * uids, and the outer object holds a list of those groups. Callers build it with add and addRobot,
 * which append in call order and keep duplicates.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class RequestRobotOnlineInfo {
    private ArrayList<CompanyRobotList> companyRobotLists = new ArrayList<>();


    /**
     * Returns the stored list itself, so changes made by the caller show up here.
     */
    public List<CompanyRobotList> getCompanyRobotLists() {
        return companyRobotLists;
    }

    public void setCompanyRobotLists(ArrayList<CompanyRobotList> companyRobotLists) {
        this.companyRobotLists = companyRobotLists;
    }

    public void add(CompanyRobotList companyRobotList) {
        this.companyRobotLists.add(companyRobotList);
    }

    public static class CompanyRobotList {
        private int companyId;
        private ArrayList<Integer> robotUidList = new ArrayList<>();

        public int getCompanyId() {
            return companyId;
        }

        public void setCompanyId(int companyId) {
            this.companyId = companyId;
        }

        public List<Integer> getRobotUidList() {
            return robotUidList;
        }

        public void setRobotUidList(ArrayList<Integer> robotUidList) {
            this.robotUidList = robotUidList;
        }

        public void addRobot(int robot) {
            this.robotUidList.add(robot);
        }
    }
}
