/*
 * Read-only company id with robot and server lists; both lists start empty rather than null, and
 * the getters return the stored lists.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class CompanyAddInfo {
    int companyId;
    List<CompanyRobot> robots = new ArrayList<>();
    List<CompanyServer> servers = new ArrayList<>();

    public int getCompanyId() {
        return companyId;
    }

    public List<CompanyRobot> getRobots() {
        return robots;
    }

    public List<CompanyServer> getServers() {
        return servers;
    }
}
