/*
 * Builds HTTP GET URLs against the face server and returns the raw response string from
 * HttpUtil.getStringByHttp. Each of the four request methods reads the token, server face address
 * and app id from NetApi afresh on every call and adds Constant.UID as token_uid. Text fields pass
 * through encodeParam; numbers are formatted directly with %d.
 */
package com.veldevel.sanlink.app.main.life.reception.visitor;

import com.veldevel.net.NetApi;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.manager.model.Base;
import com.veldevel.sanlink.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * model模块,接口实现
 */
public class ReceptionVisitorImp extends Base implements IReceptionVisitor {
    @Override
    public String receptionVisitorGetRequest(String username, long faceId, int listGroupId) {
        String token = NetApi.getInstance().getToken();
        String httpAddress = NetApi.getInstance().getServerInfo().getFaceAddress();
        int appid = NetApi.getInstance().getAppId();
        String url = String.format("http://%s/get_face_id_details?" +
                        "token=%s&token_uid=%d&app_id=%d&face_group_id=%d&type=2&list_vis=[%d]",
                httpAddress, token, Constant.UID, appid, listGroupId, faceId);
        return HttpUtil.getStringByHttp(url);
    }

    @Override
    public String receptionVisitorSetRequest(String username, long faceId, int listGroupId, String name, String phone, String persion, String mail) {
        String token = NetApi.getInstance().getToken();
        String httpAddress = NetApi.getInstance().getServerInfo().getFaceAddress();
        int appid = NetApi.getInstance().getAppId();
        String url = String.format(
                "http://%s/vis_sample_detail_modify?" +
                        "token=%s&token_uid=%d&app_id=%d&type=1&face_group_id=%d&" +
                        "face_id=%d&face_name=%s&phone_number=%s&company=%s&mail=%s",
                httpAddress, token, Constant.UID, appid, listGroupId, faceId,
                encodeParam(name), encodeParam(phone), encodeParam(persion), encodeParam(mail));
        return HttpUtil.getStringByHttp(url);
    }

    @Override
    public String receptionVisitorAddRequest(String username, long faceId, String name, String phone, String company, String mail) {
        String token = NetApi.getInstance().getToken();
        String httpAddress = NetApi.getInstance().getServerInfo().getFaceAddress();
        int appid = NetApi.getInstance().getAppId();
        String url = String.format(
                "http://%s/vis_examination?" +
                        "token=%s&token_uid=%d&app_id=%d&detectlog_id=%d&face_name=%s&phone_number=%s" +
                        "&company=%s&mail=%s",
                httpAddress, token, Constant.UID, appid, faceId,
                encodeParam(name), encodeParam(phone), encodeParam(company), encodeParam(mail));
        return HttpUtil.getStringByHttp(url);
    }

    /**
     * String.valueOf turns null into the literal text "null", so a null field is sent as "null".
     * Example: "a b&c" encodes to "a+b%26c". UTF-8 is always supported by Java, so the fallback
     * returns the text unencoded only in theory.
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    @Override
    public String receptionVivitorUpload(long navId, int id, int purpose, int status, int corId, long detectLogId) {
        String token = NetApi.getInstance().getToken();
        String httpAddress = NetApi.getInstance().getServerInfo().getFaceAddress();
        int appid = NetApi.getInstance().getAppId();
        String url = String.format(
                "http://%s/vistor_reception_report?" +
                        "token=%s&token_uid=%d&app_id=%d&vis_face_id=%d&receptionist_u_id=%d&visit_purpose=%d&reception_status=%d" +
                        "&comp_id=%d&detectlog_id=%d",
                httpAddress, token, Constant.UID, appid, navId, id, purpose, status, corId, detectLogId);
        return HttpUtil.getStringByHttp(url);
    }
}
