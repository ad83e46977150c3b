/*
 * Keeps the MPS feature's local upload records and makes its server calls. Upload records live in
 * the mps_upload_record SQLite table, reached through one writable database opened in the
 * constructor, and each row is matched by uid, fileid and timestap. Server requests go through
 * getJsonData, which POSTs a JSON body and flattens the reply's result_data into a list of maps
 * whose keys depend on a task-type constant. getTokenInfo and getRobotGroupData wrap that call,
 * and addTask queues them on a single worker thread, so queued work runs one task at a time in the
 * order it was submitted. post streams a multipart upload and reports progress by updating the
 * Material it is given and calling an UploadCallback. getMPSServerIP picks the base URL, and the
 * token is kept in shared preferences under "mps_token".
 */
package com.veldevel.sanlink.app.main.me.mps;

import com.veldevel.sanlink.util.ServerHost;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.ServerInfo;
import com.veldevel.sanlink.app.main.life.util.DealJsonUtil;
import com.veldevel.sanlink.app.main.me.mps.adapter.UploadingAdapter;
import com.veldevel.sanlink.app.main.me.mps.businesslib.upload.UploadCallback;
import com.veldevel.sanlink.app.main.me.mps.entity.Material;
import com.veldevel.sanlink.app.main.me.mps.entity.RobotGroup;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.manager.db.DBHelper;
import com.veldevel.sanlink.manager.db.FriendDBManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: MPS操作管理类
 */

public class MPSManager {
    /**
     * Opened once in the constructor and shared by every record method, so all record SQL runs on
     * this one connection.
     */
    private SQLiteDatabase db;
    /**
     * Volatile so the double-checked null test in getInstance sees a fully built instance from any
     * thread.
     */
    private static volatile MPSManager mInstance;
    private Context mContext;
    private DBHelper mDBHelper;
    private SharedPreferencesUtil mPreference;
    /**
     * Only one thread, so tasks from addTask and the group fetch queued by getTokenInfo never
     * overlap and run in submit order.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
    private static String TAG = "MPSManager";
    private UploadingAdapter mUploadingAdapter;

    public UploadingAdapter getUploadingAdapter() {
        return mUploadingAdapter;
    }

    public void setUploadingAdapter(UploadingAdapter UploadingAdapter) {
        mUploadingAdapter = UploadingAdapter;
    }

    /**
     * Private so instances come only from getInstance, which passes the application context. The
     * database is opened here so later calls reuse it instead of reopening it.
     */
    private MPSManager(Context context) {
        super();
        mDBHelper = DBHelper.getInstance(context);
        mContext = context;
        mPreference = SharedPreferencesUtil.getInstance();
        db = mDBHelper.getWritableDatabase();
    }

    /**
     * Lazy singleton with a double-checked lock. Only the first call's context is used; contexts
     * passed on later calls are ignored. Storing the application context rather than the caller's
     * keeps the singleton from holding on to a short-lived component.
     */
    public static MPSManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (FriendDBManager.class) {
                if (mInstance == null)
                mInstance = new MPSManager(context == null ? null : context
                        .getApplicationContext());
            }
        }
        return mInstance;
    }

    /**
     * Runs the task on the worker thread and returns at once. params must hold an Integer under
     * "mps_taks_type". The task's return value (status code or group list) is not passed back to
     * the caller; only side effects, such as the saved token, remain.
     */
    public void addTask(final Map<String, Object> params){
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                handTask(params);
            }
        });
    }

    /**
     *   添加上传文件记录
     * @param   materialBean 上传素材文件对象
     */
    public void insertMpsRecord(Material materialBean) {
        // uploadstatus is written as 1 when the material is uploaded and -1 otherwise;
        // getMpsRecord turns it back into a boolean. uploadedsize is written as text, e.g. 2048
        // becomes "2048", and is parsed back with Long.parseLong.
        db.execSQL("INSERT INTO mps_upload_record(uid,fileid,type,title,date,filepath,duration,uploadstatus,uploadedsize,filesize,timestap,progress) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{Constant.UID, materialBean.getFileId(), materialBean.getFileType(), materialBean.getTitle(), materialBean.getTime(), materialBean.getFilePath(), materialBean.getTime(),materialBean.isUploaded()?1:-1,""+materialBean.getUploadedSize(),materialBean.getFileSize(),materialBean.getTimeStamps(),materialBean.getProgress()});
    }

    /**
     * 删除上传文件数据
     * @param filemanagerlist   需要删除的文件信息列表
     */
    public void deleteMpsRecord(List<Material> filemanagerlist) {
        // Deletes by uid, fileid and timestap together, so records that share a file id but have
        // different timestamps are removed separately. An empty list runs no SQL.
        for (Material materialBean : filemanagerlist) {
            db.execSQL("delete from mps_upload_record where uid = ? and fileid = ? and timestap = ?",
                    new Object[]{(Constant.UID), materialBean.getFileId(), materialBean.getTimeStamps()});
        }
    }

    /**
     * 获取用户上传文件记录
     * @param uid qlinkID
     * @return  记录集合
     */
    public List<Material> getMpsRecord(int uid) {
        List<Material> mpsRecordList = new ArrayList<>();
        // Filters on the uid argument, while insert and update use Constant.UID, so callers pass
        // the same id to see their rows. Ordering by id descending puts the newest rows first.
        Cursor c = db.rawQuery("select distinct * from mps_upload_record where uid=" + uid + " order by id desc", null);
        while (c.moveToNext()) {
            Material materialBean = new Material();
            int uploadfile = c.getInt(c.getColumnIndex("fileid"));
            int type = c.getInt(c.getColumnIndex("type"));
            String date = c.getString(c.getColumnIndex("date"));
            int progress= c.getInt(c.getColumnIndex("progress"));
            String title = c.getString(c.getColumnIndex("title"));
            String filesize = c.getString(c.getColumnIndex("filesize"));
            String filepath = c.getString(c.getColumnIndex("filepath"));
            String timeStamps = c.getString(c.getColumnIndex("timestap"));
            String uploadedsize = c.getString(c.getColumnIndex("uploadedsize"));
            // Empty or null text leaves the Material's default uploaded size. Otherwise the text
            // written by insert or update is parsed back, e.g. "2048" gives 2048.
            if (!TextUtils.isEmpty(uploadedsize)){
                materialBean.setUploadedSize(Long.parseLong(uploadedsize));
            }
            materialBean.setFileId(uploadfile);
            materialBean.setFileType(type);
            materialBean.setTime(date);
            materialBean.setTitle(title);
            materialBean.setProgress(progress);
            materialBean.setTimeStamps(timeStamps);
            materialBean.setFilePath(filepath);
            if (!TextUtils.isEmpty(filesize)){
                materialBean.setFileSize(Long.parseLong(filesize));
            }
            // Only the value 1 maps to uploaded; -1 and any other value map to false.
            int   temp = c.getInt(c.getColumnIndex("uploadstatus"));
            materialBean.setUploaded(temp==1?true:false);
            mpsRecordList.add(materialBean);
        }
        c.close();
        Log.i("0609", "mps record length id db  :"+mpsRecordList.size());
        return mpsRecordList;

    }

    /**
     *返回总文件个数
     */
    public long getMpsRecordCount(int uid) {
        // count() always returns exactly one row, so moveToFirst succeeds and a user with no
        // records gets 0. Rows with a null fileid are not counted.
        String sql = "select count(fileid) from mps_upload_record where uid=" + uid + " order by id desc";
        Cursor mCursor = db.rawQuery(sql, null);
        mCursor.moveToFirst();
        long count = mCursor.getLong(0);
        mCursor.close();
        return count;
    }

    /**
     * A type of 0 skips the write. Any other type overwrites progress, upload status and uploaded
     * size on the row that matches fileid, Constant.UID and timestap. If no row matches, the
     * UPDATE changes nothing and no row is created.
     */
    public void updateMpsRecord(Material materialBean,int type) {
        if (type==0)
            return;
        db.execSQL("update mps_upload_record set progress=?,uploadstatus=?, uploadedsize=?  where fileid=? and uid=? and timestap=? ",
                new Object[]{materialBean.getProgress(),materialBean.isUploaded()?1:-1,""+materialBean.getUploadedSize(),materialBean.getFileId(),Constant.UID,materialBean.getTimeStamps() });
    }

    /**
     * 处理任务
     * @param params    参数
     */
    private void handTask(final Map<String, Object> params) {
        // The cast unboxes the stored Integer. A missing key or a value of another type throws
        // here, on the worker thread.
        int type= (int) params.get("mps_taks_type");
        switch (type){
            case MPSConstant.HANDLE_TOKEN_INFO:
                getTokenInfo(params);
                break;
            case MPSConstant.HANDLE_ROBOT_GROUP_DATA:
                getRobotGroupData(params);
                break;
            // Task types other than these two are ignored, so addTask does nothing for them.
            default:
                break;
        }

    }

    /**
     * 根据不同的任务类型访问服务器
     * 
     * @param url
     * @param params
     * @return 解析后的数据列表
     */
    public List<Map<String, Object>> getJsonData(String url, String params,
            int type) {
        // Returns an empty list, never null, on a non-200 status, on unparseable JSON, or on an
        // I/O error during the exchange. On success the list's shape is chosen by type, as each
        // case below shows.
        List<Map<String, Object>> maps = new ArrayList<>();
        URL urls = null;
        try {
            urls = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) urls.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Limits only the connect phase to 5 seconds; no read timeout is set, so a slow reply can
        // block the worker thread.
        conn.setConnectTimeout(5000);
        try {
            conn.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-type", "application/json");
        try {
            // The JSON text is encoded with the platform default charset.
            conn.getOutputStream().write(params.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Asking for the response code completes the request and waits for the server's
            // status.
            int code = conn.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                // If reading the stream fails, bt stays empty. jsonStr is then "", the JSONObject
                // constructor throws, and the method returns the empty list.
                byte[] bt = new byte[0];
                try {
                    bt = DealJsonUtil.readStream2Array(is);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String jsonStr = new String(bt);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return maps;
                }
                Log.i(TAG, "jsonObject:" + jsonObject.toString());
                // With no result_data object, control goes to the else branch below instead of any
                // type case.
                JSONObject jsonObject1 = jsonObject.optJSONObject("result_data");
                if (jsonObject1 != null) {
                    Log.i(TAG, "contentObject:" + jsonObject1.toString());
                    JSONArray array;
                    Map<String, Object> map;
                    Map<String, Object> map1;
                    switch (type) {
                        // Produces one map with the token, the success flag and the user name.
                        // optString gives "" for a missing field, which getTokenInfo treats as a
                        // failed token.
                        case MPSConstant.HANDLE_TOKEN_INFO:
                            try {
                                String token = jsonObject1.optString("access_token");
                                map = new HashMap<>();
                                map.put("token", token);
                                boolean success = jsonObject1.optBoolean("success");
                                map.put("result_status", success);
                                map.put("user_name", jsonObject1.optString("user_name"));
                                maps.add(map);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Produces one map per element of datas, holding its id and name. If datas
                        // is missing, getJSONArray throws, the catch ends the loop, and the list
                        // keeps whatever was added before.
                        case MPSConstant.HANDLE_ROBOT_GROUP_DATA:
                            try {
                                array = jsonObject1.getJSONArray("datas");
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject object1 = null;
                                    try {
                                        object1 = array.getJSONObject(j);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    //groupID
                                    map1 = new HashMap<>();
                                    map1.put("robot_group_id",
                                            object1.optInt("id"));
                                    //组名
                                    map1.put("robot_group_name",
                                            object1.optString("name"));
                                    Log.i(TAG, "ID:"+object1.optInt("id")+"---name:"+object1.optString("name"));
                                    maps.add(map1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        // The first map is a paging header (page_size, page_index, and the
                        // server's total stored as total_page), followed by one map per robot.
                        // Callers must skip index 0 to reach robots. The header is added before
                        // datas is read, so a missing datas array still yields a one-entry list.
                        case MPSConstant.HANDLE_ROBOT_GROUP_LIST:
                            //                                  获取机器人列表
                            {

                                try {
                                    Map<String, Object> map4 = new HashMap<>();
                                    //每页总数
                                    map4.put("page_size", jsonObject1.optInt("page_size"));
                                    //当前页
                                    map4.put("page_index", jsonObject1.optInt("page_index"));
                                    //总页数
                                    map4.put("total_page", jsonObject1.optInt("total"));
                                    maps.add(map4);

                                    array = jsonObject1.getJSONArray("datas");

                                    Log.i("6666", "contentObject:"+jsonObject1.toString());
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject object1 = null;
                                        try {
                                            object1 = array.getJSONObject(j);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        map1 = new HashMap<>();
                                        //机器人名
                                        map1.put("robot_name",
                                                object1.optString("name"));
                                        //机器人状态
                                        map1.put("robot_online",
                                                object1.optInt("online"));
                                        //备注
                                        map1.put("robot_remark",
                                                object1.optString("remark"));
                                        map1.put("robot_owner",
                                                object1.optString("owner"));
                                        map1.put("robot_devid",
                                                object1.optString("devid"));
                                        map1.put("robot_did",
                                                object1.optInt("did"));
                                        map1.put("robot_devtype",
                                                object1.optString("devtype"));
                                        // robot_role is set only when role has text. The role
                                        // field carries JSON text, and only its name is kept;
                                        // robots without a role get no robot_role key.
                                        String role = object1.optString("role");
                                        if (role!=null&& !TextUtils.isEmpty(role)&&role!="null") {

                                            JSONObject object2 = null;
                                            try {
                                                object2 = new JSONObject(role);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            map1.put("robot_role", object2.optString("name"));
                                        }

                                        maps.add(map1);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            break;
                        // Produces one map per business type, holding its numeric type and name,
                        // with no header entry.
                        case MPSConstant.HANDLE_MPS_BUSINESS_TYPE:
                            //                                获取业务列表
                            try {
                                array = jsonObject1.getJSONArray("types");
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject object1 = null;
                                    try {
                                        object1 = array.getJSONObject(j);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    map1 = new HashMap<>();
                                    map1.put("business_type",
                                            object1.optInt("type"));
                                    map1.put("business_name",
                                            object1.optString("name"));
                                    maps.add(map1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        // success and qlink_id come from the top-level object, not result_data.
                        // getBoolean and getInt throw when either is missing, and the header is
                        // not yet in the list then, so the result is empty. When they are present,
                        // the header goes in first, so a later missing datas array leaves a
                        // one-entry list.
                        case MPSConstant.HANDLE_MPS_BUSINESS_DETAIL:
                            //                                获取业务素材列表接口数据
                        {
                            Map<String, Object> map2 = new HashMap<>();
                            try {
                                boolean success = jsonObject.getBoolean("success");
                                map2.put("result_status", success);
                                map2.put("qlink_id", jsonObject.getInt("qlink_id"));

                                map2.put("page_size", jsonObject1.optInt("page_size"));
                                map2.put("page_index", jsonObject1.optInt("page_index"));
                                map2.put("total_page", jsonObject1.optInt("total"));
                                maps.add(map2);

                                array = jsonObject1.getJSONArray("datas");

                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject object1 = null;
                                    try {
                                        object1 = array.getJSONObject(j);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    map1 = new HashMap<>();
                                    map1.put("business_id", object1.optInt("id"));
                                    map1.put("business_type",
                                            object1.optInt("type"));
                                    map1.put("business_name",
                                            object1.optString("name"));
                                    map1.put("business_file_size",
                                            object1.optLong("file_size"));
                                    map1.put("business_create_time",
                                            object1.optLong("create_time"));
                                    maps.add(map1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                            break;
                        // Unlike the detail case, the header is added only after datas is fetched.
                        // A missing datas array therefore gives an empty list rather than a header
                        // alone, and any result that is not empty starts with the header.
                        case MPSConstant.HANDLE_MSP_BUSINESS_PUSH_RECORD_LIST:
                            //                                获取业务推送列表
                        {
                            Map<String, Object> map2 = new HashMap<>();
                            try {
                                boolean success = jsonObject.getBoolean("success");
                                map2.put("result_status", success);
                                map2.put("qlink_id", jsonObject.getInt("qlink_id"));

                                map2.put("page_size", jsonObject1.optInt("page_size"));
                                map2.put("page_index", jsonObject1.optInt("page_index"));
                                map2.put("total_page", jsonObject1.optInt("total"));
                                array = jsonObject1.getJSONArray("datas");

                                maps.add(map2);

                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject object1 = null;
                                    try {
                                        object1 = array.getJSONObject(j);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    map1 = new HashMap<>();
                                    map1.put("business_name",
                                            object1.optString("name"));
                                    map1.put("business_type",
                                            object1.optInt("type"));
                                    map1.put("business_dids",
                                            object1.optString("dids"));
                                    map1.put("business_push_time",
                                            object1.optLong("push_time"));
                                    map1.put("business_push_status",
                                            object1.optInt("status"));
                                    map1.put("business_task_id",
                                            object1.optString("task_id"));
                                    map1.put("business_push_source",
                                            object1.optInt("source"));
                                    map1.put("business_id",
                                            object1.optInt("id"));
                                    maps.add(map1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                            break;
                        // The list holds one map per robot from datas. robot_authority comes from
                        // a boolean field and robot_business_push_status from the robot's status.
                        case MPSConstant.HANDLE_MSP_BUSINESS_PUSH_RECORD_DETAIL:
                            //                                获取机器人业务推送结果
                        {
                            Map map2 = new HashMap<>();
                            try {
                                boolean success = jsonObject.getBoolean("success");
                                map2.put("result_status", success);
                                map2.put("qlink_id", jsonObject.getInt("qlink_id"));
                                array = jsonObject1.getJSONArray("datas");
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject object1 = null;
                                    try {
                                        object1 = array.getJSONObject(j);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    map1 = new HashMap<>();
                                    //机器人名
                                    map1.put("robot_name",
                                            object1.optString("name"));
                                    //机器人备注
                                    map1.put("robot_remark",
                                            object1.optString("remark"));
                                    map1.put("robot_devid",
                                            object1.optString("devid"));
                                    map1.put("robot_did",
                                            object1.optInt("did"));
                                    map1.put("robot_devtype",
                                            object1.optString("devtype"));
                                    //权限
                                    map1.put("robot_authority",
                                            object1.optBoolean("authority"));
                                    //推送状态
                                    map1.put("robot_business_push_status", object1.optInt("status"));

                                    maps.add(map1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                            break;
                        default:
                            break;
                    }
                } else {
                    // Reached when result_data is absent. Only type 8 gets a one-entry list
                    // carrying result_code as errorCode (0 if absent); every other type gets an
                    // empty list. getTokenInfo reads this errorCode key when no token comes back.
                    Log.i(TAG, "getJsonData: data is null");
                    int resultCode = jsonObject.optInt("result_code");
                    if (type==8){
                        Map<String, Object> map = new HashMap<>();
                        Log.i(TAG, "getJsonData: type:"+type);
                        map.put("errorCode", resultCode);
                        maps.add(map);
                    }
                }

            }else{
                //服务器返回的错误码
                Log.i(TAG, "getJsonData: resultCode:"+code);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return maps;
    }

    /**
     * 上传文件
     * @param url 上传url
     * @param params 参数
     * @param files 文件
     * @return 服务器返回状态码
     * @throws Exception    异常
     */
    public static int post(Material materialBean, String url, Map<String, String> params, Map<String, File> files,UploadCallback uploadCallback) throws Exception{

        // Static and blocking: the whole body is written and the response read before it returns.
        // Any exception thrown along the way reaches the caller without a failure callback.
        Log.i("3333", "3333materialBean:"+materialBean.toString());
        // A random UUID boundary makes a clash with the part contents unlikely.
        String BOUNDARY=UUID.randomUUID().toString();
        String PREFIX="--";
        String LINE_END="\r\n";
        String CONTENT_TYPE="multipart/form-data;";//内容类型
        URL uri = new URL(url);
        HttpURLConnection conn = (HttpURLConnection)uri.openConnection();
        // Reading the response may stall at most 5 seconds, while connecting may take up to 600
        // seconds.
        conn.setReadTimeout(5000);
        conn.setConnectTimeout(600000);

        // Passing 0 lets the connection choose its default chunk size, so the body streams without
        // a known total length.
        conn.setChunkedStreamingMode(0);//不知道输出大小改用分块传输
        conn.setDoInput(true);// 允许输入流
        conn.setDoOutput(true);// 允许输出流
        conn.setUseCaches(false);// 不允许使用缓存
        conn.setRequestMethod("POST"); // 请求方式
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Charsert", "UTF-8");
        conn.setRequestProperty("Content-Type", CONTENT_TYPE + "boundary=" + BOUNDARY);
        // 首先组拼文本类型的参数
        StringBuilder sb = new StringBuilder();
        // Each text parameter becomes its own part: a boundary line, disposition and type headers,
        // a blank line, the value, then CRLF.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINE_END);
            sb.append("Content-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"" + LINE_END);
            sb.append("Content-Type: text/plain; charset=" + "UTF-8" + LINE_END);
            sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
            sb.append(LINE_END);
            sb.append(entry.getValue());
            sb.append(LINE_END);
        }
        DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
        // The text parts are encoded with the platform default charset.
        outStream.write(sb.toString().getBytes());
        // 发送文件数据
        if (files != null)
            for (Map.Entry<String, File> file: files.entrySet()) {
                // Every file part uses the form field name "file", whatever its map key, and
                // File.getName() as the filename.
                StringBuilder sb1 = new StringBuilder();
                sb1.append(PREFIX);
                sb1.append(BOUNDARY);
                sb1.append(LINE_END);
                sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getValue().getName() + "\"" + LINE_END);
                sb1.append("Content-Type: application/octet-stream; charset=" + "UTF-8" + LINE_END);
                sb1.append(LINE_END);
                outStream.write(sb1.toString().getBytes());
                InputStream is = new FileInputStream(file.getValue());
                long uploadedSize=0;
                // With a 1 KB buffer the callback fires once per chunk, e.g. about 1024 times for
                // a 1 MB file.
                byte[] buffer = new byte[1024];
                int len = 0;
                try {
                while ((len = is.read(buffer)) != -1) {

                    outStream.write(buffer, 0, len);
                    uploadedSize +=len;
                    // A material counts as uploaded only when the bytes sent exactly equal
                    // getFileSize(). A stored size that does not match the real file never reaches
                    // true in this loop.
                    boolean isUploaded =uploadedSize ==materialBean.getFileSize()?true:false;
                    materialBean.setUploadedSize(uploadedSize);
                    materialBean.setUploaded(isUploaded);
                    // Rounds up, e.g. 1024 of 3000 bytes gives 34.13 and so 35. With a file size
                    // of 0 the double division yields Infinity, the cast gives Integer.MAX_VALUE,
                    // and the clamp below brings it to 100.
                    int progress = (int) Math.ceil((double) uploadedSize / materialBean.getFileSize() * 100);
                    if (progress>100){
                        progress=100;
                    }
                    materialBean.setProgress(progress);
                    // Reports every chunk through the callback with the running byte count and the
                    // total file size.
                    uploadCallback.uploading(materialBean,materialBean.getFileId(),uploadedSize,materialBean.getFileSize(),-1,isUploaded);
                }
                } finally {
                    is.close();
                }
                // CRLF ends this file part before the next boundary.
                outStream.write(LINE_END.getBytes());
            }
        // 请求结束标志
        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
        // The boundary with a trailing "--" marks the end of the multipart body.
        outStream.write(end_data);
        outStream.flush();
        // 得到响应码
        int res = conn.getResponseCode();
        Log.i(TAG, "code:"+res);
        // On HTTP 200 the material is forced to uploaded and 100 percent, and a final callback
        // reports the full file size. This also covers a size mismatch that left isUploaded false
        // during the loop.
        if(res==HttpURLConnection.HTTP_OK){
            InputStream in = conn.getInputStream();
            InputStreamReader isReader = new InputStreamReader(in);
            BufferedReader bufReader = new BufferedReader(isReader);
            String line = null;
            String data = "OK";
            while ((line = bufReader.readLine()) != null)
                data += line;
            int ch;
            StringBuilder b=new StringBuilder();
            while( (ch=in.read())!=-1 ){
                b.append((char) ch);
            }
            bufReader.close();
            materialBean.setUploaded(true);
            materialBean.setProgress(100);
            uploadCallback.uploading(materialBean,materialBean.getFileId(),materialBean.getFileSize(),materialBean.getFileSize(),-1,true);
        }else{
            // Progress -2 marks a failed upload. The callback's last argument is true in both
            // branches, so callers tell failure from success by the -2 progress and the false
            // uploaded flag.
            Log.i(TAG, "upload error.");
            materialBean.setUploaded(false);
            materialBean.setProgress(-2);
            uploadCallback.uploading(materialBean,materialBean.getFileId(),materialBean.getFileSize(),materialBean.getFileSize(),-1,true);
        }
        // The output stream is closed only after the response is read, and the connection is then
        // released.
        outStream.close();
        conn.disconnect();
        return res;

    }

    /**
     * 获取机器人组名
     * @param params 需要传递的参数
     * @return  机器人组名
     */
    public List<RobotGroup> getRobotGroupData(Map<String, Object> params) {
        // Empty params return an empty list without a request. Otherwise the map is serialized as
        // JSON and each reply map becomes a RobotGroup; the cast of robot_group_id expects the
        // Integer stored by getJsonData.
        List<RobotGroup> robotGroups = new ArrayList<>();
        if (!params.isEmpty()) {
            JSONObject object = new JSONObject(params);
            String paramsString = object.toString();
            Log.i(TAG, "获取机器人分组组名数据时传递参数:" + paramsString);
            try {
                List<Map<String, Object>> data = getJsonData(getMPSServerIP() + "/api/v1/qlink/robot/group", paramsString, MPSConstant.HANDLE_ROBOT_GROUP_DATA);
                if (data != null) {
                    for (int i = 0; i < data.size(); i++) {
                        Map<String, Object> map = data.get(i);
                        if (map != null) {
                            RobotGroup robotGroup = new RobotGroup();
                            int groupId = (int) map.get("robot_group_id");
                            robotGroup.setGroupId(groupId);
                            String groupName = (String) map.get("robot_group_name");
                            robotGroup.setGroupName(groupName);
                            robotGroups.add(robotGroup);
                        }
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "getRobotGroupData: error ,info:"+e.getMessage());
                e.printStackTrace();
            }

        }
        return robotGroups;
    }

    /**
     * 获取token
     * @param params 参数
     */
    public int getTokenInfo(Map<String, Object> params) {
        // Returns 1 for empty params and for a request that yields a token. It returns -100 when
        // the reply list is empty, and the server's errorCode when the token is empty. If a step
        // throws and the exception is caught, the value is still 1.
        int statusCode = 1;
        if (!params.isEmpty()) {
            JSONObject object = new JSONObject(params);
            String paramsString = object.toString();
            Log.i(TAG, "获取Token时传递的参数:" + paramsString);
            try {
                List<Map<String, Object>> data = getJsonData(getMPSServerIP() + "/api/v1/qlink/admin/authorize/token", paramsString, MPSConstant.HANDLE_TOKEN_INFO);
                if (data != null && !data.isEmpty()) {
                    Map<String, Object> map = data.get(0);
                    String token = (String) map.get("token");
                    if (!TextUtils.isEmpty(token)) {
                        saveMpsToken(token);
                        final Map<String, Object> params2 = new HashMap<>();
                        params2.put("access_token", token);
                        params2.put("qlink_id",Constant.UID);
                        // Queued on the same single-thread executor, so when getTokenInfo itself
                        // runs from addTask, this group fetch starts only after it returns. The
                        // fetched list is discarded.
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                getRobotGroupData(params2);
                            }
                        });
                    }else {
                        //token获取失败
                        statusCode  = (int) data.get(0).get("errorCode");
                    }

                }else {
                    //无返回数据
                    statusCode  = -100;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return statusCode;
        }else {
            return statusCode;
        }
    }

    /**
     * 保存token
     * @param token token
     */
    public void saveMpsToken(String token) {
        // Prepares the preferences for writing, stores the token under "mps_token" and commits it.
        // getMpsToken reads the same key back.
        mPreference.writeSharedPreferences(mContext);
        mPreference.putValue("mps_token", token);
        mPreference.commit();
    }

    /**
     * 获取MPS_TOKEN
     *
     * @return token
     */
    public String getMpsToken() {
        // Returns "" when no token has been saved.
        mPreference.readSharedPreferences(mContext);
        return mPreference.getValue("mps_token", "");
    }

    /**
     * 获取不同应用商店对应的业务服务器地址
     * 
     * @return ip+port
     */
    public String getMPSServerIP() {
        // Starts from the default server. Two specific app-store codes can select another host.
        // Server info from NetApi replaces both when it gives a non-empty host and a non-zero
        // port.
        String server = ServerHost.of("http://10.10.19.201:85");
        try {
            // If the app-store lookup throws NameNotFoundException, the default server stays and
            // the server-info override below is skipped too.
            int appStore = AndroidUtil.getAppStore(mContext);
            switch (appStore) {
                case 102105344:
                    server = ServerHost.of("http://203.0.113.1:29285");
                    break;
                case 102170880:
                    server = ServerHost.of("http://10.10.19.201:85");
                    break;
                default:
                    server = ServerHost.of("http://10.10.19.201:85");
                    break;
            }

            ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
            if (serverInfo != null) {
                String mpsServer = serverInfo.getMpsServer();
                int mpsServerPort = serverInfo.getMpsServerPort();
                if ((!TextUtils.isEmpty(mpsServer))&&(mpsServerPort!=0)) {
                    server = String.format(Locale.US,"http://%s:%d", mpsServer, mpsServerPort);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "getMPSServerIP: NameNotFoundException");
            e.printStackTrace();
        }
        Log.i(TAG, "getMPSServerIP: "+server);

        return server;

    }
}
