/*
 * Turns a generic chat record into a typed chat entity chosen by its numeric type code, parsing
 * the record's data string (mostly JSON) into the fields each subtype needs. parseChat is the only
 * public method. It hands off to one private builder per kind, and each builder wraps the original
 * record in a subtype constructor and then fills the extra fields. When a builder returns null,
 * parseChat hands back the original record. Malformed JSON is mostly logged and swallowed, which
 * leaves a partly filled entity.
 */
package com.veldevel.sanlink.app.main.message.chat;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldevel.lib.util.AppUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.QHApplication;
import com.veldevel.sanlink.entity.RobotReplyItems;
import com.veldevel.sanlink.entity.Zhiyin;
import com.veldevel.sanlink.entity.chat.AlarmChat;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.DumiChat;
import com.veldevel.sanlink.entity.chat.FaceChat;
import com.veldevel.sanlink.entity.chat.FileChat;
import com.veldevel.sanlink.entity.chat.ImageChat;
import com.veldevel.sanlink.entity.chat.MpsChat;
import com.veldevel.sanlink.entity.chat.ReceptionChat;
import com.veldevel.sanlink.entity.chat.RecordChat;
import com.veldevel.sanlink.entity.chat.RobotReplyChat;
import com.veldevel.sanlink.entity.chat.TextChat;
import com.veldevel.sanlink.entity.chat.VideoChat;
import com.veldevel.sanlink.entity.chat.XunfeiWeather;
import com.veldevel.sanlink.entity.chat.ZhiyinChat;
import com.veldevel.sanlink.util.FaceUtil;
import com.veldevel.sanlink.util.JsonUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class: 消息管理
 */
public class ChatManager {

    private static final String TAG = "ChatManager";

    /**
     * Several codes share one builder: 1, 4 and 28 all become RecordChat, 98 and 99 become
     * ZhiyinChat, and 23 and 10004 become ReceptionChat. Any unknown code falls through to
     * TextChat. If a builder returns null, for example a text record with null data, the original
     * baseChat is returned unchanged, so callers get null only for null input.
     */
    public static BaseChat parseChat(BaseChat baseChat) {
        if (baseChat == null) {
            return null;
        }
        BaseChat chat = null;

        switch (baseChat.getType()) {
            case 0: {
                chat = getTextChat(baseChat);
                break;
            }
            case 2: {
                chat = getImageChat(baseChat);
                break;
            }
            case 1:
            case 4:
            case 28: {
                chat = getRecordChat(baseChat);
                break;
            }
            case 3: {
                chat = getFileChat(baseChat);
                break;
            }
            case 8: {
                chat = getShortVideoChat(baseChat);
                break;
            }
            case 6: {
                chat = getDumiChat(baseChat);

                break;
            }
            case 20: {
                chat = getAlarmChat(baseChat);
                break;
            }
            case 5: {
                chat = getMpsChat(baseChat);
                if (chat != null) {
                    MpsChat mpsChat = (MpsChat) chat;
                    // For this package the card is replaced by plain text. The incoming baseChat
                    // itself is changed to type 100 with one of two fixed status strings, flag 5
                    // picking the first, so the caller's record changes too. Example: flag 5 gives
                    // a type 100 TextChat carrying the first string.
                    if ("com.qihancloud.contact.mps.lock".equals(mpsChat.getPackageName())) {
                        String data = mpsChat.getFlag() == 5 ? "机器人已上锁" : "机器人已解锁";
                        baseChat.setType(100);
                        baseChat.setData(data);
                        chat = getTextChat(baseChat);
                    }
                }
                break;
            }
            case 98:
            case 99: {
                chat = getZhiyinChat(baseChat);
                break;
            }
            case 23:
            case 10004: {
                chat = getReceptionChat(baseChat);
                break;
            }
            case 24: {
                chat = getFaceChat(baseChat);
                break;
            }
            case 25: {
                chat = getRobotReplyChat(baseChat);
                break;
            }
            default: {
                chat = getTextChat(baseChat);
                break;
            }
        }

        // A null result keeps the caller's own object, so the return value can still be an untyped
        // BaseChat.
        if (chat != null) {
            baseChat = chat;
        }

        return baseChat;
    }

    /**
     * The data string is used unchanged as the message text.
     */
    private static TextChat getTextChat(BaseChat baseChat) {
        if (baseChat == null || baseChat.getData() == null) {
            return null;
        }
        TextChat textChat = new TextChat(baseChat);
        String text = baseChat.getData();
        textChat.setText(text);

        return textChat;
    }

    private static ImageChat getImageChat(BaseChat baseChat) {
        if (baseChat == null || baseChat.getData() == null) {
            return null;
        }
        ImageChat imageChat = new ImageChat(baseChat);
        try {
            // Missing keys do not throw. optInt and optLong give 0 and optString gives an empty
            // string, so data holding only a path ends up with width, height and file id all 0.
            JSONObject jsonObject = new JSONObject(baseChat.getData());
            imageChat.setWidth(jsonObject.optInt("width"));
            imageChat.setHeight(jsonObject.optInt("height"));
            imageChat.setFileId(jsonObject.optLong("file_id"));
            imageChat.setFileSize(jsonObject.optLong("size"));
            imageChat.setPath(jsonObject.optString("path"));
            imageChat.setName(jsonObject.optString("name"));
            imageChat.setMd5(jsonObject.optString("md5"));
        } catch (JSONException e) {
            Log.i(TAG, "data=" + baseChat.getData());
            long fileId = AppUtil.parseLong(baseChat.getData());
            if (fileId > 0) {
                imageChat.setFileId(fileId);
            } else {
                imageChat.setPath(baseChat.getData());
            }
            ThrowableExtension.printStackTrace(e);
        }
        return imageChat;
    }

    private static RecordChat getRecordChat(BaseChat baseChat) {
        if (baseChat == null || baseChat.getData() == null) {
            return null;
        }
        RecordChat recordChat = new RecordChat(baseChat);

        try {
            JSONObject jsonObject = new JSONObject(baseChat.getData());
            recordChat.setDuration(jsonObject.optLong("duration"));
            recordChat.setFileId(jsonObject.optLong("file_id"));
            recordChat.setFileSize(jsonObject.optLong("size"));
            recordChat.setPath(jsonObject.optString("path"));
            recordChat.setMd5(jsonObject.optString("md5"));
        } catch (JSONException e) {
            Log.i(TAG, "data=" + baseChat.getData());
            long fileId = AppUtil.parseLong(baseChat.getData());
            if (fileId > 0) {
                recordChat.setFileId(fileId);
            } else {
                recordChat.setPath(baseChat.getData());
            }
            ThrowableExtension.printStackTrace(e);
        }

        return recordChat;
    }

    private static FileChat getFileChat(BaseChat baseChat) {
        if (baseChat == null || baseChat.getData() == null) {
            return null;
        }
        FileChat fileChat = new FileChat(baseChat);
        try {
            JSONObject jsonObject = new JSONObject(baseChat.getData());
            fileChat.setFileName(jsonObject.optString("name"));
            fileChat.setFileId(jsonObject.optLong("file_id"));
            fileChat.setFileSize(jsonObject.optLong("size"));
            fileChat.setPath(jsonObject.optString("path"));
            fileChat.setMd5(jsonObject.optString("md5"));
        } catch (JSONException e) {
            Log.i(TAG, "data=" + baseChat.getData());
            long fileId = AppUtil.parseLong(baseChat.getData());
            if (fileId > 0) {
                fileChat.setFileId(fileId);
            } else {
                // For a local path, name and size are read from disk only if the file exists; the
                // path is stored either way.
                File file = new File(baseChat.getData());
                if (file.exists()) {
                    fileChat.setFileName(file.getName());
                    fileChat.setFileSize(file.length());
                }
                fileChat.setPath(baseChat.getData());
            }
            ThrowableExtension.printStackTrace(e);
        }
        return fileChat;
    }

    private static VideoChat getShortVideoChat(BaseChat baseChat) {
        if (baseChat == null || baseChat.getData() == null) {
            return null;
        }
        VideoChat videoChat = new VideoChat(baseChat);
        try {
            JSONObject jsonObject = new JSONObject(baseChat.getData());
            videoChat.setWidth(jsonObject.optInt("width"));
            videoChat.setHeight(jsonObject.optInt("height"));
            videoChat.setFileSize(jsonObject.optLong("size"));
            videoChat.setThumbPath(jsonObject.optString("thumb_path"));
            videoChat.setVideoPath(jsonObject.optString("video_path"));
            videoChat.setDuration(jsonObject.optInt("duration"));
            videoChat.setVideoName(jsonObject.optString("video_name"));

            // Both ids are read as strings and converted with AppUtil.parseLong, whereas the other
            // builders read ids with optLong.
            String thumbIdStr = jsonObject.optString("file_id");
            String videoIdStr = jsonObject.optString("video_file_id");
            videoChat.setThumbId(AppUtil.parseLong(thumbIdStr));
            videoChat.setVideoId(AppUtil.parseLong(videoIdStr));
            videoChat.setMd5(jsonObject.optString("md5"));
        } catch (JSONException e) {
            Log.i(TAG, "data=" + baseChat.getData());
            ThrowableExtension.printStackTrace(e);
        }
        return videoChat;
    }

    private static AlarmChat getAlarmChat(BaseChat baseChat) {
        if (baseChat == null || baseChat.getData() == null) {
            return null;
        }
        AlarmChat alarmChat = new AlarmChat(baseChat);
        try {
            JSONObject jsonObject = new JSONObject(baseChat.getData());
            // The JSON "type" here is the alarm's own subtype and is separate from the chat type
            // code that routed this record.
            alarmChat.setAlarmType(jsonObject.optInt("type"));
            alarmChat.setChannel(jsonObject.optInt("channel"));
            alarmChat.setOpt(jsonObject.optInt("opt"));
            alarmChat.setAlarmTime(jsonObject.optLong("time"));
        } catch (JSONException e) {
            Log.i(TAG, "data=" + baseChat.getData());
            ThrowableExtension.printStackTrace(e);
        }
        return alarmChat;
    }

    private static MpsChat getMpsChat(BaseChat baseChat) {
        if (baseChat == null || baseChat.getData() == null) {
            return null;
        }
        MpsChat mpsChat = new MpsChat(baseChat);
        try {
            JSONObject jsonObject = new JSONObject(baseChat.getData());
            mpsChat.setPackageName(jsonObject.optString("pkg_name"));
            mpsChat.setModule(jsonObject.optString("module"));
            mpsChat.setMpsName(jsonObject.optString("mps_name"));
            mpsChat.setCompany(jsonObject.optString("company"));

            // app_data is optional. Without it, cover, name, digest, effective, link and flag are
            // left unset, while the top-level package, module, name and company are still read.
            JSONObject appData = jsonObject.optJSONObject("app_data");
            if (appData != null) {
                mpsChat.setCover(appData.optString("cover"));
                mpsChat.setName(appData.optString("name"));
                mpsChat.setDigest(appData.optString("digest"));
                mpsChat.setEffective(appData.optLong("effective"));
                mpsChat.setLink(appData.optString("html"));
                mpsChat.setFlag(appData.optInt("flag"));
            }

        } catch (JSONException e) {
            Log.i(TAG, "data=" + baseChat.getData());
            ThrowableExtension.printStackTrace(e);
        }
        return mpsChat;
    }

    private static DumiChat getDumiChat(BaseChat baseChat) {
        if (baseChat == null || baseChat.getData() == null) {
            return null;
        }
        DumiChat dumiChat = new DumiChat(baseChat);
        try {
            JSONObject jsonObject = new JSONObject(baseChat.getData());
            dumiChat.setOrigin(jsonObject.optString("origin"));
            dumiChat.setImageUrl(jsonObject.optString("image"));
            // The source key "describ" supplies the description field.
            dumiChat.setDesc(jsonObject.optString("describ"));
            dumiChat.setTitle(jsonObject.optString("title"));
            dumiChat.setLink(jsonObject.optString("link"));
        } catch (JSONException e) {
            Log.i(TAG, "data=" + baseChat.getData());
            ThrowableExtension.printStackTrace(e);
        }
        return dumiChat;
    }

    private static ZhiyinChat getZhiyinChat(BaseChat baseChat) {
        if (baseChat == null || baseChat.getData() == null) {
            return null;
        }
        ZhiyinChat zhiyinChat = new ZhiyinChat(baseChat);
        String jsonString = baseChat.getData();
        // Parsed with Gson instead of org.json. Malformed JSON is not caught here, so Gson's
        // exception passes out through parseChat.
        Zhiyin zhiyin = new Gson().fromJson(jsonString, new TypeToken<Zhiyin>() {
        }.getType());
        zhiyinChat.setZhiyin(zhiyin);

        return zhiyinChat;
    }

    /**
     * 访客数据
     */
    private static ReceptionChat getReceptionChat(BaseChat baseChat) {
        if (baseChat == null || baseChat.getData() == null) {
            return null;
        }
        ReceptionChat receptionChat = new ReceptionChat(baseChat);
        // Logs the data before parsing, while the other builders log only on failure.
        Log.i(TAG, "data=" + baseChat.getData());

        try {
            JSONObject jsonObject = new JSONObject(baseChat.getData());
            // custom_name is the preferred display text. The "text" key is used only when
            // custom_name is absent or empty, as checked below.
            receptionChat.setText(jsonObject.optString("custom_name"));
            receptionChat.setFileId(jsonObject.optLong("file_id"));
            receptionChat.setRecepitonId(jsonObject.optInt("id"));
            receptionChat.setDetectLogId(jsonObject.optInt("detectlog_id"));
            receptionChat.setFaceId(jsonObject.optInt("face_id"));
            receptionChat.setReceptionType(jsonObject.optInt("type"));
            receptionChat.setSkip(jsonObject.optBoolean("click_skip"));

            //0:没有错误  否则有错误
            if (jsonObject.optInt("face_error", 0) != 0) {
                // A non-zero face_error forces skip to true even when click_skip is false.
                receptionChat.setSkip(true);
            }


            if (TextUtils.isEmpty(receptionChat.getText())) {
                receptionChat.setText(jsonObject.optString("text"));
            }

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return receptionChat;
    }

    private static FaceChat getFaceChat(BaseChat baseChat) {
        if (baseChat == null || baseChat.getData() == null) {
            return null;
        }
        FaceChat faceChat = new FaceChat(baseChat);
        String text = baseChat.getData();
        // The raw data string serves as the face key. It is kept as the text and is also mapped to
        // a drawable id and to display text through the shared FaceUtil instance.
        int resId = FaceUtil.getInstance(QHApplication.getApplication()).getResId(baseChat.getData());

        faceChat.setText(text);
        faceChat.setShowText(FaceUtil.getInstance(QHApplication.getApplication()).getText(text));
        faceChat.setResId(resId);

        return faceChat;
    }

    /**
     * The data wraps an engine code and an initialData string that holds the engine's own JSON.
     * Engines 0 and 1 get separate parsers, and any other engine keeps only the optional DuerMsg.
     * Several engine 1 paths return null, which makes parseChat keep the original record.
     */
    private static RobotReplyChat getRobotReplyChat(BaseChat baseChat) {
        if (baseChat == null || baseChat.getData() == null) {
            return null;
        }
        RobotReplyChat robotReplyChat = new RobotReplyChat(baseChat);
        try {
            JSONObject jsonObj = new JSONObject(baseChat.getData());
            int engine = jsonObj.optInt("engine");
            String initialData = jsonObj.optString("initialData");

            // DuerMsg is pulled out first, so it is kept even when later parsing throws.
            DuerMsg duer = JsonUtil.getInstance().getDuer(initialData);
            if (null != duer) {
                Log.i("DuerMsg", duer.toString());
                robotReplyChat.setDuerMsg(duer);
            }
            // If initialData is empty or not a JSON object, this throws and the catch returns the
            // reply with at most its DuerMsg set.
            JSONObject json = new JSONObject(initialData);
            if (engine == 0) {// 讯飞
                // replyType starts as the unsupported marker and changes only when parsing
                // succeeds. A weather parse that throws skips setReplytype entirely.
                String replyType = "xunfei_unsupport";
                String service = json.optString("service");
                if (service != null && service.equals("weather")) {
                    String data = json.optString("data");
                    // data is itself a JSON string. getJSONArray and getJSONObject(0) throw when
                    // result is missing or empty, which ends in the catch.
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    JSONObject weatherJson = jsonArray.getJSONObject(0);

                    XunfeiWeather xunfeiWeather = new XunfeiWeather();
                    xunfeiWeather.setCity(weatherJson.optString("city"));
                    xunfeiWeather.setWeather(weatherJson.optString("weather"));
                    xunfeiWeather.setTempRange(weatherJson.optString("tempRange"));
                    String windLevel = weatherJson.optString("windLevel");
                    String wind = weatherJson.optString("wind");
                    // Example: windLevel "3" and wind "north" give "3,north". Air quality is
                    // joined the same way, so "35" and "good" give "35,good".
                    xunfeiWeather.setWind(windLevel + "," + wind);
                    xunfeiWeather.setSourceName(weatherJson.optString("sourceName"));
                    String pm25 = weatherJson.optString("pm25");
                    String airQuality = weatherJson.optString("airQuality");
                    xunfeiWeather.setAirQuality(pm25 + "," + airQuality);

                    // 封装天气数据,后续需要返回
                    robotReplyChat.setXunfeiWeather(xunfeiWeather);

                    replyType = "xunfei_weather";
                } else {
                    // 讯飞文本
                    String answer = json.optString("answer");
                    String answerText = null;
                    // answer is a nested JSON string. The reply counts as text only when that
                    // object's text field is non-empty; otherwise the type stays unsupported.
                    if (answer != null && answer.length() != 0) {
                        JSONObject answerJson = new JSONObject(answer);
                        answerText = answerJson.optString("text");
                    }
                    if (answerText != null && answerText.length() != 0) {
                        replyType = "xunfei_text";
                        robotReplyChat.setText(answerText);
                    }
                }
                robotReplyChat.setReplytype(replyType);
            } else if (1 == engine) {// 百度
                String botResult = json.optString("result");
                // An empty result returns null, so parseChat falls back to the original record.
                if (TextUtils.isEmpty(botResult)) {
                    return null;
                }
                JSONObject resultJson = new JSONObject(botResult);
                String botType = resultJson.optString("bot_id");
                if ("aries_general".equals(botType)
                        || "duer_weather".equals(botType)) {
                    robotReplyChat.setReplytype(botType);
                    JSONArray viewsJsonArr = resultJson.optJSONArray("views");
                    if (null == viewsJsonArr) {
                        return null;
                    }
                    int viewsLength = viewsJsonArr.length();
                    // Each list entry overwrites the same four fields. After the loops the reply
                    // holds the last entry of the last view that had a list, and an empty views
                    // array leaves them unset.
                    for (int i = 0; i < viewsLength; i++) {// JSONArray of views
                        JSONObject viewsJsonObj = viewsJsonArr.optJSONObject(i);
                        JSONArray listViews = viewsJsonObj.optJSONArray("list");
                        if (listViews != null) {
                            int listViewsLength = listViews.length();
                            for (int j = 0; j < listViewsLength; j++) {
                                JSONObject listViewsJsonObj = listViews.optJSONObject(j);
                                String img = listViewsJsonObj.optString("image");
                                String summary = listViewsJsonObj.optString("summary");
                                String url = listViewsJsonObj.optString("url");
                                String title = listViewsJsonObj.optString("title");
                                if (img != null && summary != null && url != null && title != null) {
                                    robotReplyChat.setImgUrl(img);
                                    robotReplyChat.setText(summary);
                                    robotReplyChat.setUrl(url);
                                    robotReplyChat.setTitle(title);
                                }
                            }
                        }
                    }
                } else if ("audio_news".equals(botType)) {// 音频新闻 特殊处理
                    robotReplyChat.setReplytype(botType);
                    JSONArray viewsJsonArr = resultJson.optJSONArray("views");
                    if (null == viewsJsonArr) {
                        return null;
                    }
                    // One list collects entries from every view. setList receives the same
                    // instance after each view, so the final list holds all entries in order.
                    // Example: views with 2 and 3 entries give 5 items.
                    ArrayList<RobotReplyItems> list = new ArrayList<>();
                    int viewsLength = viewsJsonArr.length();
                    for (int i = 0; i < viewsLength; i++) {// JSONArray of views
                        JSONObject viewsJsonObj = viewsJsonArr.optJSONObject(i);
                        JSONArray listViews = viewsJsonObj.optJSONArray("list");
                        if (listViews != null) {
                            int listViewsLength = listViews.length();
                            for (int j = 0; j < listViewsLength; j++) {
                                JSONObject listViewsJsonObj = listViews.optJSONObject(j);
                                String url = listViewsJsonObj.optString("url");
                                String summary = listViewsJsonObj.optString("summary");
                                String title = listViewsJsonObj.optString("title");

                                RobotReplyItems robotReplyItems = new RobotReplyItems();
                                robotReplyItems.setUrl(url);
                                robotReplyItems.setTitle(title);
                                robotReplyItems.setSummary(summary);
                                list.add(robotReplyItems);
                            }
                            robotReplyChat.setList(list);
                        }
                    }
                } else if ("movie_satisfy".equals(botType)) {// 音频电影
                    // Works like the news branch, but each item also carries its image. A bot_id
                    // matching none of these branches leaves replytype unset, and the reply is
                    // still returned.
                    robotReplyChat.setReplytype(botType);
                    JSONArray viewsJsonArr = resultJson.optJSONArray("views");
                    if (null == viewsJsonArr) {
                        return null;
                    }
                    ArrayList<RobotReplyItems> list = new ArrayList<>();
                    int viewsLength = viewsJsonArr.length();
                    for (int i = 0; i < viewsLength; i++) {// JSONArray of views
                        JSONObject viewsJsonObj = viewsJsonArr.optJSONObject(i);
                        JSONArray listViews = viewsJsonObj.optJSONArray("list");
                        if (listViews != null) {
                            int listViewsLength = listViews.length();
                            for (int j = 0; j < listViewsLength; j++) {
                                JSONObject listViewsJsonObj = listViews.optJSONObject(j);
                                String summary = listViewsJsonObj.optString("summary");
                                String title = listViewsJsonObj.optString("title");
                                String url = listViewsJsonObj.optString("url");
                                String image = listViewsJsonObj.optString("image");
                                RobotReplyItems robotReplyItems = new RobotReplyItems();
                                robotReplyItems.setUrl(url);
                                robotReplyItems.setTitle(title);
                                robotReplyItems.setSummary(summary);
                                robotReplyItems.setImage(image);
                                list.add(robotReplyItems);
                            }
                            robotReplyChat.setList(list);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.i(TAG, "data=" + baseChat.getData());
            ThrowableExtension.printStackTrace(e);
        }

        return robotReplyChat;
    }

}
