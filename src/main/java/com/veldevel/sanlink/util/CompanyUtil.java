/*
 * Team helpers that treat a department id as four byte-sized levels, from the high byte down.
 * getUpDepartment and getDeptIcon read those levels by masking. The remaining methods build
 * DBMember records from server members and robots, copy lists, check name length and map
 * permission codes to string resources.
 */
package com.veldevel.sanlink.util;

import android.text.TextUtils;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.CompanyRobot;
import com.veldevel.net.CompanyServer;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.DBMember;

import java.util.ArrayList;
import java.util.List;

public class CompanyUtil {
    //获取父级部门
    public static int getUpDepartment(int department) {
        int[] MASK_DEPARTS = new int[]{
                0xFF000000,
                0x00FF0000,
                0x0000FF00,
                0x000000FF
        };
        int[] MASK_DEPARTS_UP = new int[]{
                0,
                0xFF000000,
                0xFFFF0000,
                0xFFFFFF00
        };
        int i;
        // Stops at the first zero byte from the top, and the mask then keeps every byte above the
        // deepest set level. For example, 0x01020000 stops at i=2 and keeps 0xFF000000, giving
        // 0x01000000. A zero top byte gives i=0, which is clamped to mask 0, so the result is 0.
        for (i = 0; i < MASK_DEPARTS.length; i++) {
            int depart = MASK_DEPARTS[i];
            if ((depart & department) == 0) {
                break;
            }
        }
        return department & MASK_DEPARTS_UP[(i - 1) < 0 ? 0 : (i - 1)];
    }

    public static List<Object> getObjectList(List toList) {
        if (toList == null || toList.isEmpty()) {
            // Null or empty input returns null rather than an empty list.
            return null;
        }
        List<Object> objects = new ArrayList<>();
        for (int i = 0; i < toList.size(); i++) {
            Object object = toList.get(i);
            objects.add(object);
        }
        return objects.isEmpty() ? null : objects;
    }

    public static boolean checkNameSize(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        } else {
            // True means too long: more than 20 as measured by AndroidUtil.getStringLength. An
            // empty name returns false.
            return AndroidUtil.getStringLength(name) > 20;
        }
    }

    public static DBMember serverCastMember(CompanyServer member, int companyId) {
        DBMember dbMember = new DBMember();
        dbMember.setUid(member.getUid());
        dbMember.setName(member.getName());
        // The title field is filled from the member's account.
        dbMember.setTitle(member.getAccount());
        dbMember.setVersion(member.getVersion());
        dbMember.setCompanyId(companyId);
        return dbMember;
    }

    public static DBMember robotCastMember(CompanyRobot robot, int companyId) {
        DBMember dbMember = new DBMember();
        // Robots use their device uid as the member uid and get no title.
        dbMember.setUid(robot.getDevUid());
        dbMember.setName(robot.getName());
        dbMember.setVersion(robot.getVersion());
        dbMember.setCompanyId(companyId);
        return dbMember;
    }

    public static int getDeptIcon(int departId) {
        // The icon is chosen by depth: three zero low bytes means first level, two means second,
        // one means third.
        if ((departId & 0xffffff) == 0) {
            return R.mipmap.team_first_dept_icon;
        } else if ((departId & 0xffff) == 0) {
            return R.mipmap.team_second_dept_icon;
        } else if ((departId & 0xff) == 0) {
            return R.mipmap.team_third_dept_icon;
        } else if ((departId & 0) == 0) {
            return R.mipmap.team_forth_dept_icon;
        } else {
            return R.mipmap.icon_department;
        }
    }

    public static int getPermissionName(int permission) {
        int permissionName = 0;
        // Any code not listed maps to the choose-department prompt.
        switch (permission) {
            case 1:
                permissionName = R.string.team_main_admin;
                break;
            case 2:
                permissionName = R.string.team_assistant_admin;
                break;
            case 4:
                permissionName = R.string.team_group_member;
                break;
            case 999:
                permissionName = R.string.team_company_member;
                break;
            default:
                permissionName = R.string.please_choose_department;
                break;
        }
        return permissionName;
    }

}
