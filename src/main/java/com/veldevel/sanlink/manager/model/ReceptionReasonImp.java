/*
 * Builds reception setting commands. Each method puts its arguments into a small JSON map and
 * wraps it in a Settings object along with the user, the company and a command type. It sends this
 * through NetApi.getInstance().onSendSettingCMD and returns the int result. The four methods
 * differ only in their JSON fields and in the fixed type code each sets. They reach the network
 * through NetApi.getInstance() instead of the inherited mNetApi.
 */
package com.veldevel.sanlink.manager.model;

import com.veldevel.net.NetApi;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.manager.model.biz.IReceptionReason;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReceptionReasonImp extends Base implements IReceptionReason {

    @Override
    public int receptionMapListRequest(int uid, int iCompanyId, long msgId) {
        int companyMode = 0;
        Map<String, Integer> map = new HashMap<>();
        // Paging is fixed at page 1 with 20 entries, so this method cannot request later pages.
        map.put("page",1);
        map.put("page_size",20);
        String param = new JSONObject(map).toString();
        Settings settings = new Settings();
        settings.setParams(param);
        settings.setUid(uid);
        settings.setCompanyId(iCompanyId);
        // companyMode is 1 for any positive company id and 0 otherwise: 12 gives 1, while 0 or -1
        // gives 0. The initial 0 above is always overwritten.
        companyMode = iCompanyId>0?1:0;
        settings.setCompanyMode(companyMode);
        settings.setType(1050717);

        return NetApi.getInstance().onSendSettingCMD(settings, msgId);
    }

    @Override
    public int receptionMapSelecetRequest(int uid, int iCompanyId, int mapIndex, String description, long msgId) {
        int companyMode = 0;
        // The map values are Object so that the int index and the String description can share one
        // JSON object.
        Map<String, Object> map = new HashMap<>();
        map.put("index",mapIndex);
        map.put("description",description);
        String param = new JSONObject(map).toString();
        Settings settings = new Settings();
        settings.setParams(param);
        settings.setUid(uid);
        settings.setCompanyId(iCompanyId);
        companyMode = iCompanyId>0?1:0;
        settings.setCompanyMode(companyMode);
        settings.setType(1050718);

        return NetApi.getInstance().onSendSettingCMD(settings, msgId);
    }


    @Override
    public int receptionRefuseRequest(int uid, int iCompanyId, String description, long msgId) {
        int companyMode = 0;
        Map<String, String> map = new HashMap<>();
        // Only the description is sent; the request carries no map index.
        map.put("description",description);
        String param = new JSONObject(map).toString();
        Settings settings = new Settings();
        settings.setParams(param);
        settings.setUid(uid);
        settings.setCompanyId(iCompanyId);
        companyMode = iCompanyId>0?1:0;
        settings.setCompanyMode(companyMode);
        settings.setType(1050719);

        return NetApi.getInstance().onSendSettingCMD(settings, msgId);
    }

    @Override
    public int receptionWaitRequest(int uid, int iCompanyId, String description, long msgId) {
        int companyMode = 0;
        Map<String, String> map = new HashMap<>();
        // Same payload shape as the refuse request; only the type code set below differs.
        map.put("description",description);
        String param = new JSONObject(map).toString();
        Settings settings = new Settings();
        settings.setParams(param);
        settings.setUid(uid);
        settings.setCompanyId(iCompanyId);
        companyMode = iCompanyId>0?1:0;
        settings.setCompanyMode(companyMode);
        settings.setType(1050720);
        return NetApi.getInstance().onSendSettingCMD(settings, msgId);
    }
}
