/*
 * Fetches JSON from a URL with a blocking HTTP GET, or takes a JSON string, and flattens one array
 * of objects into a list of string maps whose keys are renamed for the screens that read them.
 * Each URL method opens a connection and, only on a 200 response, reads the whole body through
 * readStream2Array, decodes it and walks the array. Any other status gives an empty list.
 * getJSONObject(String) and getBannerList catch every exception, and the three-argument
 * getJSONObject catches JSONException, each returning what was parsed so far. The other methods
 * let network and JSON errors reach the caller. Because the calls block on the network, they
 * belong on a background thread.
 */
package com.veldevel.sanlink.app.main.life.util;

import com.veldevel.lib.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealJsonUtil {
    /********************************************
     * 解析json格式的数据
     */
    public static List<Map<String, String>> getJSONArray(String strUrl) throws Exception {
        // Expects the body to be a top-level array. getString throws when a field is absent, which
        // ends the call with no list at all, because the exception leaves before mapList is
        // returned.
        List<Map<String, String>> mapList = new ArrayList<>();
        // An invalid URL string throws MalformedURLException here, and it propagates to the
        // caller.
        URL url = new URL(strUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // The connect phase and each read are limited, to 5 seconds.
        conn.setConnectTimeout(5 * 1000);
        conn.setReadTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        // Any status other than 200 skips parsing, so the caller gets an empty list and cannot
        // tell an error response from an empty array.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
// 通过输入流获取json数据
            InputStream is = conn.getInputStream();
            byte[] data = readStream2Array(is);
// 转换成String类型
            String json = new String(data);
            // The JSONArray constructor throws JSONException when the body is not an array, and
            // that exception propagates.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                //遍历jsonArray数组，把每一个对象转成json对象
                JSONObject jsonObject = array.getJSONObject(i);
                //将相应的属性添加到hashMap中
                String appNumber = jsonObject.getString("app_number");
                String appName = jsonObject.getString("app_name");
                String appDownLoadCount = jsonObject.getString("download_count");
                String appType = jsonObject.getString("app_type");
                String appImgUrl = jsonObject.getString("app_image");
                String appLink = jsonObject.getString("app_link");
                String appPackage = jsonObject.getString("package");
                //将存有json对象的hashMap放到List类型中
                Map<String, String> map = new HashMap<>();
                // Output keys differ from the JSON names; for example, download_count becomes
                // "appDolnloadCount". Readers of this list must use these exact keys.
                map.put("appNumber", appNumber);
                map.put("appName", appName);
                map.put("appDolnloadCount", appDownLoadCount);
                map.put("appType", appType);
                map.put("appImgUrl", appImgUrl);
                map.put("appLink", appLink);
                map.put("appPackage", appPackage);
                mapList.add(map);
            }
        }
        return mapList;
    }

    /********************************************
     * 解析json格式的数据
     */
    public static List<Map<String, String>> getJSONObject(String strUrl) throws Exception {
        // Reads the "AllAppList" array of a top-level object, mapping "mark" to "appTypeName" and
        // "AppLink" to "appTypeLogo". Every exception, including a bad URL, is caught inside, so
        // despite the throws clause the caller gets a list that is either empty or holds the items
        // read before the failure.
        List<Map<String, String>> mapList = new ArrayList<>();
        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 通过输入流获取json数据
                InputStream is = conn.getInputStream();
                byte[] data = readStream2Array(is);
                // 转换成String类型
                String json = new String(data);
                JSONObject object = new JSONObject(json);
                // getJSONArray throws if the key is absent or is not an array; that case lands in
                // the catch below with an empty list.
                JSONArray array = object.getJSONArray("AllAppList");
                for (int i = 0; i < array.length(); i++) {
                    //遍历jsonArray数组，把每一个对象转成json对象
                    JSONObject jsonObject = array.getJSONObject(i);
                    String appTypeName = jsonObject.getString("mark");
                    String appTypeImg = jsonObject.getString("AppLink");
                    //将存有json对象的hashMap放到List类型中
                    Map<String, String> map = new HashMap<>();
                    map.put("appTypeName", appTypeName);
                    map.put("appTypeLogo", appTypeImg);
                    mapList.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapList;
    }

    public static List<Map<String, String>> getAppList(String strUrl) throws Exception {
        // Uses the same request pattern as getJSONArray, but the body is an object whose "appList"
        // array holds entries with nine required fields. Keys are renamed, for example app_image
        // to "appLogoUrl" and app_brief to "appBrief".
        List<Map<String, String>> mapList = new ArrayList<>();
        URL url = new URL(strUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            // 通过输入流获取json数据
            InputStream is = conn.getInputStream();
            byte[] data = readStream2Array(is);
            // 转换成String类型
            String json = new String(data);
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("appList");
            for (int i = 0; i < array.length(); i++) {
                //遍历jsonArray数组，把每一个对象转成json对象
                JSONObject jsonObject = array.getJSONObject(i);
                //将相应的属性添加到hashMap中
                String appId = jsonObject.getString("id");
                String appSize = jsonObject.getString("app_size");
                String appName = jsonObject.getString("app_name");
                String appVersion = jsonObject.getString("app_version");
                String appLogoUrl = jsonObject.getString("app_image");
                String appPackage = jsonObject.getString("package");
                String appType = jsonObject.getString("app_type");
                String appBrief = jsonObject.getString("app_brief");
                String downloadCount = jsonObject.getString("download_count");

                //将存有json对象的hashMap放到List类型中
                Map<String, String> map = new HashMap<>();
                map.put("id", appId);
                map.put("appSize", appSize);
                map.put("appVersion", appVersion);
                map.put("appLogoUrl", appLogoUrl);
                map.put("appName", appName);
                map.put("appType", appType);
                map.put("appBrief", appBrief);
                map.put("downloadCount", downloadCount);
                map.put("appPackage", appPackage);
                mapList.add(map);
            }
        }
        return mapList;
    }

    public static List<Map<String, String>> getTopAppList(String strUrl) throws Exception {
        // Reads the "TopApp" array with the same fields and output keys as getAppList, minus
        // app_brief, and logs the resulting count before returning.
        List<Map<String, String>> mapList = new ArrayList<>();
        URL url = new URL(strUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
// 通过输入流获取json数据
            InputStream is = conn.getInputStream();
            byte[] data = readStream2Array(is);
// 转换成String类型
            String json = new String(data);
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("TopApp");
            for (int i = 0; i < array.length(); i++) {
                //遍历jsonArray数组，把每一个对象转成json对象
                JSONObject jsonObject = array.getJSONObject(i);
                //将相应的属性添加到hashMap中
                String appId = jsonObject.getString("id");
                String appSize = jsonObject.getString("app_size");
                String appName = jsonObject.getString("app_name");
                String appVersion = jsonObject.getString("app_version");
                String appLogoUrl = jsonObject.getString("app_image");
                String appPackage = jsonObject.getString("package");
                String appType = jsonObject.getString("app_type");
                String downloadCount = jsonObject.getString("download_count");

                //将存有json对象的hashMap放到List类型中
                Map<String, String> map = new HashMap<>();
                map.put("id", appId);
                map.put("appSize", appSize);
                map.put("appVersion", appVersion);
                map.put("appLogoUrl", appLogoUrl);
                map.put("appName", appName);
                map.put("appType", appType);
                map.put("downloadCount", downloadCount);
                map.put("appPackage", appPackage);
                mapList.add(map);
            }
        }
        Log.i("0414","size:"+mapList.size());
        return mapList;
    }

    public static List<Map<String, String>> getBannerList(String strUrl) throws Exception {
        // Collects only each banner's "link" value, under the same key. As in
        // getJSONObject(String), failures are printed and swallowed, so a network error shows up
        // as an empty list.
        List<Map<String, String>> mapList = new ArrayList<>();
        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 通过输入流获取json数据
                InputStream is = conn.getInputStream();
                byte[] data = readStream2Array(is);
                // 转换成String类型
                String json = new String(data);
                JSONObject object = new JSONObject(json);
                // An item without "link" throws and ends the loop, but the maps added before it
                // stay in the result.
                JSONArray array = object.getJSONArray("Banner");
                for (int i = 0; i < array.length(); i++) {
                    //遍历jsonArray数组，把每一个对象转成json对象
                    JSONObject jsonObject = array.getJSONObject(i);
                    //将相应的属性添加到hashMap中
                    String bannerImg = jsonObject.getString("link");

                    //将存有json对象的hashMap放到List类型中
                    Map<String, String> map = new HashMap<>();
                    map.put("link", bannerImg);
                    mapList.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapList;
    }

    public static List<Map<String, String>> getAppDetailInfo(String strUrl) throws Exception {
        // Reads the same "appList" array name as getAppList but requires eleven fields and writes
        // different keys, such as "appId", "appImgUrl", "appSzie" and "package", so its maps
        // cannot be used in place of getAppList's.
        List<Map<String, String>> mapList = new ArrayList<>();
        URL url = new URL(strUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            // 通过输入流获取json数据
            InputStream is = conn.getInputStream();
            byte[] data = readStream2Array(is);
            // 转换成String类型
            String json = new String(data);
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("appList");
            for (int i = 0; i < array.length(); i++) {
                //遍历jsonArray数组，把每一个对象转成json对象
                JSONObject jsonObject = array.getJSONObject(i);
                //将相应的属性添加到hashMap中
                String appId = jsonObject.getString("id");
                String appPackage = jsonObject.getString("package");
                String appName = jsonObject.getString("app_name");
                String appType = jsonObject.getString("app_type");
                String appImg = jsonObject.getString("app_image");
                String appSize = jsonObject.getString("app_size");
                String appVersion = jsonObject.getString("app_version");
                String appBrief = jsonObject.getString("app_brief");
                String appAverage = jsonObject.getString("average");
                String appDownCount = jsonObject.getString("download_count");
                String appLink = jsonObject.getString("app_link");
                //将存有json对象的hashMap放到List类型中
                Map<String, String> map = new HashMap<>();
                map.put("appId", appId);
                map.put("package", appPackage);
                map.put("appName", appName);
                map.put("appType", appType);
                map.put("appImgUrl", appImg);
                map.put("appSzie", appSize);
                map.put("appVersion", appVersion);
                map.put("appBrief", appBrief);
                map.put("appAverage", appAverage);
                map.put("appDownCount", appDownCount);
                map.put("appLink", appLink);
                mapList.add(map);
            }
        }
        return mapList;
    }

    /**
     * 复杂JSON数据解析
     */
    public static List<Map<String, String>> getComplexJSON(String strUrl) throws Exception {
        // Walks a nested layout. The top object must carry "name", "age" and a "content" object,
        // whose "questions" array items are mapped with the same fields and keys as getJSONArray.
        // A missing top-level field throws before any item is read.
        List<Map<String, String>> mapList = new ArrayList<>();
        URL url = new URL(strUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
// 通过输入流获取json数据
            InputStream is = conn.getInputStream();
            byte[] data = readStream2Array(is);
// 转换成String类型
            String json = new String(data);
            JSONObject object = new JSONObject(json);
            String name = object.getString("name");
            int age = object.getInt("age");
            // name and age are only logged; they do not appear in the returned maps.
            Log.i("abc", "name:" + name + " | age:" + age);
            JSONObject content = object.getJSONObject("content");
            String questionsTotal = content.getString("questionsTotal");
            JSONArray array = content.getJSONArray("questions");
            for (int i = 0; i < array.length(); i++) {
                //遍历jsonArray数组，把每一个对象转成json对象
                JSONObject jsonObject = array.getJSONObject(i);
                //将相应的属性添加到hashMap中
                String appNumber = jsonObject.getString("app_number");
                String appName = jsonObject.getString("app_name");
                String appDownLoadCount = jsonObject.getString("download_count");
                String appType = jsonObject.getString("app_type");
                String appImgUrl = jsonObject.getString("app_image");
                String appLink = jsonObject.getString("app_link");
                String appPackage = jsonObject.getString("package");
//将存有json对象的hashMap放到List类型中
                Map<String, String> map = new HashMap<String, String>();
                map.put("appNumber", appNumber);
                map.put("appName", appName);
                map.put("appDolnloadCount", appDownLoadCount);
                map.put("appType", appType);
                map.put("appImgUrl", appImgUrl);
                map.put("appLink", appLink);
                map.put("appPackage", appPackage);
                mapList.add(map);
            }
        }
        return mapList;
    }

    /*
    * 根据输入流转换成字节数组
    * */
    public static byte[] readStream2Array(InputStream is) throws Exception {
        // Buffers the whole body in memory; the 1024-byte chunk size only limits how much each
        // read may return.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            // read returns -1 only at the end of the stream and may return fewer bytes than the
            // buffer holds, so only len bytes are written each time.
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } finally {
            // The finally closes the input even when a read throws, so the caller never has to
            // close it. Closing a ByteArrayOutputStream has no effect, which is why toByteArray
            // still returns every copied byte afterwards.
            bos.close();
            is.close();
        }

        return bos.toByteArray();
    }

    public static List<Map<String, String>> getJSONObject(String json, String jsonArray, String from) {
        // Parses a JSON string the caller already holds: the array named by jsonArray is walked,
        // and from picks which fields to copy. from must not be null. A value matching none of the
        // strings below adds no maps, so the result is empty. The opt getters return "" or 0 for
        // absent fields instead of throwing, so only malformed JSON or a missing array raises
        // JSONException, which is caught and yields the maps added before it.
        List<Map<String, String>> mapList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                //遍历jsonArray数组，把每一个对象转成json对象
                JSONObject jsonObject = array.getJSONObject(i);
                //将存有json对象的hashMap放到List类型中
                Map<String, String> map = new HashMap<>();

                // 应用权限管理界面（包名和版本）
                if (from.equals("fromPermissionManageIndex")) {
                    // The server's "id" is kept as "identify", while "id" itself is set below to a
                    // value based on position.
                    String identify = jsonObject.optString("id");
                    // optInt gives 0 when status is absent, so the stored text is then "0".
                    String status = jsonObject.optInt("status") + "";
                    String name = jsonObject.optString("name");
                    String packageName = jsonObject.optString("package");
                    map.put("identify", identify);
                    map.put("status", status);
                    map.put("name", name);
                    map.put("package", packageName);
                    // The position-based id starts at 1000, so the third element, i = 2, gets
                    // "1002".
                    map.put("id", (1000 + i) + "");
                    mapList.add(map);
                }


                // 分组应用权限 （当前已开应用）
                if (from.equals("fromGroupPermission")) {
                    String name = jsonObject.optString("name");
                    String packageName = jsonObject.optString("package");
                    map.put("name", name);
                    map.put("package", packageName);
                    mapList.add(map);
                }


                // 可编辑应用权限 (大量派下的应用权限)
                if (from.equals("fromEditPermission")) {
                    // Stores "name" and "package" under the same key names.
                    String packageName = jsonObject.optString("name");
                    String subPackageName = jsonObject.optString("package");
                    map.put("name", packageName);
                    map.put("package", subPackageName);
                    mapList.add(map);
                }

                // 喇叭选择界面
                if (from.equals("fromHornIndex")) {
                    // Numeric fields are read with optInt and stored as decimal text, with 0 for
                    // an absent field.
                    String identify = (jsonObject.optInt("id")) + "";
                    String name = jsonObject.optString("name");
                    String type = jsonObject.optInt("type") + "";
                    String mode = jsonObject.optInt("mode") + "";
                    map.put("id", identify);
                    map.put("name", name);
                    map.put("type", type);
                    map.put("mode", mode);
                    // Every horn entry starts with "state" set to "0"; this value is not read from
                    // the JSON.
                    map.put("state", "0");
                    mapList.add(map);

                }

                // 创建喇叭界面（只显示适合的喇叭）
                if (from.equals("fromCreateNewHorn")) {
                    String identify = (jsonObject.optInt("id")) + "";
                    String name = jsonObject.optString("name");
                    String path = jsonObject.optString("path");
                    map.put("id", identify);
                    map.put("name", name);
                    map.put("path", path);
                    mapList.add(map);
                }

                // 修改喇叭界面
                if (from.equals("fromHornDetail")) {
                    // Same as the horn list, but adds "content" and has no fixed state.
                    String identify = (jsonObject.optInt("id")) + "";
                    String name = jsonObject.optString("name");
                    String content = jsonObject.optString("content");
                    String type = "" + (jsonObject.optInt("type"));
                    String mode = "" + (jsonObject.optInt("mode"));
                    map.put("id", identify);
                    map.put("name", name);
                    map.put("content", content);
                    map.put("type", type);
                    map.put("mode", mode);
                    mapList.add(map);
                }

                // 创建喇叭创建文件夹
                if (from.equals("fromCreateNewHornFile")) {
                    // Combines the create-horn fields with the numeric type.
                    String identify = (jsonObject.optInt("id")) + "";
                    String name = jsonObject.optString("name");
                    String path = jsonObject.optString("path");
                    String type = "" + (jsonObject.optInt("type"));
                    map.put("id", identify);
                    map.put("name", name);
                    map.put("path", path);
                    map.put("type", type);
                    mapList.add(map);
                }

                // 遥控器界面显示全部应用
                if (from.equals("getThirdPartAppDatas")) {
                    // "package" and "icon" are stored as "appPackage" and "appImgUrl", and the
                    // name passes through EscapeUnescape.unescape before it is stored.
                    String packageName = String.valueOf(jsonObject.optString("package"));
                    String imgURL = jsonObject.optString("icon");
                    String appName = jsonObject.optString("name");
                    map.put("appPackage", packageName);
                    map.put("appImgUrl", imgURL);
                    map.put("appName", EscapeUnescape.unescape(appName));
                    mapList.add(map);
                }

                // 遥控器界面显示当前打开应用
                if (from.equals("getCurrentOpenApps")) {
                    // Only the package name is kept, and each one is logged.
                    String packageName = String.valueOf(jsonObject.optString("package"));
                    Log.i("1028","androidUitl->"+jsonObject.optString("package"));
                    map.put("appPackage", packageName);
                    mapList.add(map);
                }
                // 遥控器界面基础应用界面显示
                if (from.equals("getBasicApps")) {
                    String packageName = String.valueOf(jsonObject.optString("package"));
                    String name = String.valueOf(jsonObject.optString("name"));
                    map.put("package", packageName);
                    map.put("name", name);
                    mapList.add(map);
                }
                // 应用管理全部应用
                if (from.equals("getThirdPartAppList")) {
                    // Works like getThirdPartAppDatas but stores the package under "package"
                    // rather than "appPackage"; the name is unescaped the same way.
                    String packageName = String.valueOf(jsonObject.optString("package"));
                    String imgURL = jsonObject.optString("icon");
                    String name = jsonObject.optString("name");
                    map.put("package", packageName);
                    map.put("appImgUrl", imgURL);
                    map.put("appName", EscapeUnescape.unescape(name));
                    mapList.add(map);
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; any other exception reaches the caller.
            e.printStackTrace();
        }

        return mapList;
    }
}
