package com.veldevel.net;

import java.util.List;

/**
 * The robot's reply to the map-list query, parsed from the params of its SettingParams answer:
 * result 1 is success, list the positions stored on its map.
 */
public class RobotMapResponse {
    private int result;
    private List<RobotPositionBean> list;

    public int getResult() {
        return result;
    }

    public List<RobotPositionBean> getList() {
        return list;
    }
}
