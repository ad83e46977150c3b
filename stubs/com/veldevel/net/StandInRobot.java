package com.veldevel.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for a robot, a device that can't be had here: a plain robot that carries out the
 * settings commands the server hands it (NetApi.onSendSettingCMD) and answers each. It holds one
 * JSON object per robot and app (held by "uid:app"): the app's settings, and the lists of items
 * that its commands name. COMMANDS tells, for each command type (the sub-command under the
 * inventory's main type) that an app's code sends, the app, what the command does and the list
 * or answer key it works on, as the app's handler reads it:
 * - GET answers the settings (under the answer key when given; the row's fixed values are those
 *   not set yet); SET keeps the params (and the row's fixed values) in them, and with a list the
 *   "name" of its item of the params' id (an id that the list holds no item of changes nothing
 *   and answers result -1, as the app's robot commands answer a failure);
 *   LEVEL (the robot's status) keeps the params apart, save
 *   the answer key's value, which is the held "battery_level", and answers them with that level
 *   (the row's fixed one when none is set) under the answer key;
 * - LIST answers a page ("page", "page_size") of the list's items that share the params' other
 *   values, with "total_count" (and the row's fixed values); ADD adds the params as an item with
 *   the next id; MODIFY changes the item of the params' id; DELETE removes it; ITEM answers the
 *   item of the params' id, else of their "name", under the answer key or as the answer ({} when
 *   none); NAMED answers the items of the ids the params' "id" names ("1|2|"); TYPED answers the
 *   list's items under the answer keys ("a,b") of their "type" (from 1);
 * - DAY answers the items of the list that were there by the end of the params' "date" (ms),
 *   of every "inventory_type" when it is 0; MONTH counts the items a day that start ("start_time",
 *   ms) in the params' "year" and "month" (from 1), DATE answers those that start on their "day";
 *   RUNS answers a page of the tasks that run on the params' "year", "month" (from 1) and "day":
 *   from the day of their "start_time" (ms) on, as their "repeat" tells (1 that day alone, 2 every
 *   day, 3 Monday to Friday, 4 Saturday and Sunday), each named after the first of its horns that
 *   the robot still has;
 * - SONGS, PLAY and PROGRESS list, play and tell the play of the media files in the robot's own
 *   folder for the app (the system property sanlink.robot.media, a folder a robot uid);
 *   PAUSE and STOP stop the play there. FILES lists a page of the files there as the small horn
 *   reads them ("id", "name", "path" and "type" by the extension: 1 .ppt or .pptx, 2 .mp4, 3 .mp3,
 *   4 .txt, 0 any other).
 * - TRACK plays an album's track: the params' "currentPosition" (from 1), else the one the row's
 *   "step" away from the one playing; STATUS tells its play ("statue" true while it plays, "index"
 *   from 0, "currPos" the seconds played, "pageSize"); PAUSE pauses it or, with "flag" true, goes on.
 * - GROUPS answers the robot's permission groups (each an "id"); GROUP answers the permissions
 *   that the list keeps for the group of the params' "id" ([] when none), GROUP_SET keeps the
 *   params (the group's "id" and its "permissions") there in place of the group's earlier ones;
 *   APPS answers the permissions that a group can be given: one for each app of the robot's table.
 * A type that COMMANDS doesn't name has a state of its own (held by "uid:type"): params with an
 * "id" (0 for a new item) work on a held list whose items share a key with them, other params are
 * kept as settings, and the answer holds the state and the params.
 * Each answer holds "result" (1, or 0 when an id is unknown, -1 for a SET's) and "sub_cmd" when the
 * command had one.
 */
final class StandInRobot {

    private static final int GET = 0, SET = 1, LIST = 2, ADD = 3, MODIFY = 4, DELETE = 5, ITEM = 6,
            DAY = 7, SONGS = 8, PLAY = 9, PROGRESS = 10, PAUSE = 11, STOP = 12, MONTH = 13, DATE = 14, NAMED = 15,
            GROUPS = 16, GROUP = 17, GROUP_SET = 18, APPS = 19, FILES = 20, TYPED = 21, TRACK = 22, STATUS = 23,
            RUNS = 24, LEVEL = 25;

    /**
     * A robot at rest: the battery's level (a reading, below the 98 at which the app disables
     * Charge), not charging ("charge_status" 1), its charging pile found.
     */
    private static final String AT_REST = "{\"battery_level\":76,\"charge_status\":1,\"isChargePileFind\":1,\"isStartCharge\":0}";

    /** The robot's permission groups, by id. */
    private static final String[] PERMISSION_GROUPS = {"family", "normal", "other", "vistor"};

    /** What a command type does: its app, its work, the list (or answer key) and fixed values. */
    private static final class Command {
        final String app;
        final int op;
        final String list;
        final String out;
        final String fixed;

        Command(String app, int op, String list, String out, String fixed) {
            this.app = app;
            this.op = op;
            this.list = list;
            this.out = out;
            this.fixed = fixed;
        }
    }

    private static final Map<Integer, Command> COMMANDS = new HashMap<>();

    private static void on(int type, String app, int op, String list, String out, String fixed) {
        COMMANDS.put(type, new Command(app, op, list, out, fixed));
    }

    private static void on(int type, String app, int op, String list, String out) {
        on(type, app, op, list, out, null);
    }

    static {
        // safe home (SafeHomePresenter) and its protect strategy (ProtectStrategyPresenter,
        // StrategyEditPresenter, MemberAddPresenter): their switches, members and areas
        on(1050678, "safehome", GET, null, null);
        on(1050679, "safehome", SET, null, null);
        for (int type : new int[]{1050682, 1050684, 1050686}) {
            on(type, "protect", GET, null, null);
        }
        for (int type : new int[]{1050683, 1050685, 1050687, 1050689}) {
            on(type, "protect", SET, null, null);
        }
        // robot security (SecurePresenter) reads its password under "param"
        on(2099325, "secure", GET, null, "param");
        on(2099326, "secure", SET, null, null);
        // eye protect remind (RemindPresenter, LifePresenter2) and app recommend (RecommandPresenter)
        on(1050733, "remind", GET, null, "param");
        on(1050734, "remind", SET, null, null);
        on(1050735, "recommend", GET, null, null, "{\"app_list\":[]}"); // none recommended at first
        on(1050736, "recommend", SET, null, null);
        // the calendar's schedules (CalendarOperationUtil): a month's counts a day, a day's list
        on(1050644, "calendar", MONTH, "schedules", "date");
        on(1050645, "calendar", DATE, "schedules", "schedules");
        on(1050646, "calendar", ADD, "schedules", null);
        on(1050647, "calendar", MODIFY, "schedules", null);
        on(1050648, "calendar", DELETE, "schedules", null);
        // medication reminders (MedicationReminderPresenter, AddReminderPresenter)
        on(2099314, "medication", LIST, "reminders", "data_list");
        on(2099315, "medication", ADD, "reminders", null);
        on(2099316, "medication", MODIFY, "reminders", null);
        on(2099317, "medication", DELETE, "reminders", null);
        // the small horn: its horns (HornLibraryPreseneter, CreateTrumpetNamePresenter,
        // NewTextTrumpetPresenter, TrumpetDetailPreseneter) and play tasks (SmallHornOperationUtil)
        on(1050655, "horn", LIST, "horns", "list", "{\"version\":2}"); // its horn app's version
        on(1050656, "horn", ADD, "horns", null);
        on(1050657, "horn", MODIFY, "horns", null);
        on(1050658, "horn", DELETE, "horns", null);
        on(1050659, "horn", SET, "horns", null, "{\"state\":1}"); // plays the horn of the id: its name shows
        on(1050660, "horn", SET, null, null, "{\"state\":2}");
        on(1050662, "horn", GET, null, null, "{\"id\":-1}"); // the id -1 until a horn has played
        on(1050663, "horn", SET, null, null);
        on(1050665, "horn", ITEM, "horns", "item");
        on(1050710, "horn", NAMED, "horns", "list");
        on(1050702, "horn", RUNS, "tasks", "list");
        on(1050703, "horn", ADD, "tasks", null);
        on(1050704, "horn", MODIFY, "tasks", null);
        on(1050705, "horn", DELETE, "tasks", null);
        on(1050711, "horn", ITEM, "tasks", null);
        on(1050664, "horn", FILES, null, "list"); // the robot's files a horn can play (FileListPresenter)
        // the play of the small horn's tasks (TaskLibraryPresenter): the task's "id" and its
        // "state" (1 playing, 2 paused, 0 none)
        on(1050706, "horn.task", SET, null, null, "{\"state\":1}");
        on(1050707, "horn.task", SET, null, null, "{\"state\":2}");
        on(1050708, "horn.task", GET, null, null);
        on(1050709, "horn.task", SET, null, null, "{\"state\":0}");
        // catch duck (CatchDuckPresenter), free walk (FreeWorkPresenter) and charging
        // (ChargePresenter): the start sets "running" (charging: "isStartCharge") to 1, the stop
        // to 0 (charging: "charge_status" back to 1, at rest), and the status answers what is held
        // (not running at first; charging: at rest with its pile found and the battery's level,
        // which the robot's status (1050674) reports as "electricity", and which its "electricity"
        // sets; the status keeps what else is set on it, as its storage and system version)
        on(1050668, "catchduck", SET, null, null, "{\"running\":1}");
        on(1050669, "catchduck", SET, null, null, "{\"running\":0}");
        on(1050670, "catchduck", GET, null, null, "{\"running\":0}");
        on(1050671, "freewalk", SET, null, null, "{\"running\":1}");
        on(1050672, "freewalk", SET, null, null, "{\"running\":0}");
        on(1050673, "freewalk", GET, null, null, "{\"running\":0}");
        on(1050714, "charge", SET, null, null, "{\"isStartCharge\":1}");
        on(1050715, "charge", SET, null, null, "{\"isStartCharge\":0,\"charge_status\":1}");
        on(1050716, "charge", GET, null, null, AT_REST);
        on(1050674, "charge", LEVEL, null, "electricity", AT_REST);
        // the robot's volume, read as "volume" and "max_volume": the remote control's
        // (VeldevelEyePresenter), also set by music, audio books and the small horn, and the
        // teacher helper's (TeacherHelperPresenter, whose bar runs 0..10), answered as the same
        // volume (0x100811)
        on(0x100810, "volume", GET, null, null, "{\"max_volume\":10}");
        on(0x100812, "volume", SET, null, null);
        on(0x100802, "volume", GET, null, null, "{\"max_volume\":10}");
        on(0x100801, "volume", SET, null, null);
        // the rest, live and sport reminders (ReminderPresenter) read theirs under "data"
        on(2099320, "health.rest", GET, null, "data");
        on(2099321, "health.rest", SET, null, null);
        on(2099322, "health.live", GET, null, "data");
        on(2099323, "health.live", SET, null, null);
        on(2099318, "health.sport", GET, null, "data");
        on(2099319, "health.sport", SET, null, null);
        // the kindergarten: the teacher helper's class and recording (TeacherHelperPresenter: start,
        // record, status under "data") and the class settings (ClassSettingPresenter)
        on(0x200882, "teacher", SET, null, null);
        on(0x200883, "teacher", SET, null, null);
        on(0x200884, "teacher", GET, null, "data");
        on(2099336, "class.setting", GET, null, "data");
        on(2099335, "class.setting", SET, null, null);
        // the projector (ProjectorPresenter)
        on(1048577, "projector", GET, null, null);
        on(1048578, "projector", SET, null, null);
        // the welcome (life/welcome WelcomePresenter): its switch and its settings, sub-commands of
        // the main type 3145984
        on(0x20088A, "welcome", SET, null, null);
        on(0x20088B, "welcome", GET, null, null);
        on(0x20088C, "welcome", GET, null, null);
        on(0x20088D, "welcome", SET, null, null);
        // the guide robot's settings (zhiyin ConfigPresenter: its locks, off at first), welcome
        // files (zhiyin WelcomePresenter) and texts (GuidePresenter, EditTextInfoPresenter: type 1
        // a welcome, 2 a guide answer), sub-commands of the main type 3145984
        on(2099347, "zhiyin.config", GET, null, null, "{\"window_lock\":0,\"exit_lock\":0}");
        on(2099348, "zhiyin.config", SET, null, null);
        on(2099349, "zhiyin.welcome", GET, null, null);
        on(2099350, "zhiyin.welcome", SET, null, null);
        on(2099351, "zhiyin.guide", TYPED, "texts", "welcomelist,guidelist");
        on(0x200898, "zhiyin.guide", ADD, "texts", null);
        on(0x200899, "zhiyin.guide", MODIFY, "texts", null);
        on(2099354, "zhiyin.guide", DELETE, "texts", null);
        // the daily inventory's questions (DailyInventoryPresenter, InventorySettingPresenter,
        // EditInventoryPresenter), sub-commands of the main type 3145984
        on(2099342, "inventory", DAY, "questions", "data");
        on(2099343, "inventory", LIST, "questions", "data");
        on(2099344, "inventory", ADD, "questions", null);
        on(2099345, "inventory", MODIFY, "questions", null);
        on(2099346, "inventory", DELETE, "questions", null);
        on(3213312, "inventory", SET, null, null);
        // the inventory's service settings and their speech list (SettingPresenter, EditPresenter)
        on(3147776, "inventory.service", GET, null, "data");
        on(3147777, "inventory.service", SET, null, null);
        on(3147778, "inventory.service", LIST, "speech", "data");
        on(3147779, "inventory.service", ADD, "speech", null);
        on(3147780, "inventory.service", MODIFY, "speech", null);
        on(3147781, "inventory.service", DELETE, "speech", null);
        // the smart devices beside the robot (CircleDetailPresenter, MyDeviceDetailPresenter)
        on(1049856, "smartdevice", LIST, "devices", "list");
        on(1049858, "smartdevice", ADD, "devices", null);
        on(1049859, "smartdevice", MODIFY, "devices", null);
        on(1049861, "smartdevice", DELETE, "devices", null);
        // the permissions (MyPermissionPresenter, GroupPermissionPresenter): whether they are
        // activated, and the groups' permissions
        on(0x100011, "permission", GET, null, null, "{\"activited\":0}"); // not activated at first
        on(0x100012, "permission", SET, null, null, "{\"activited\":1}");
        on(0x100819, "permission", GROUPS, null, "permissions");
        on(0x10081A, "permission", GROUP, "groups", "permission");
        on(1050652, "permission", GROUP_SET, "groups", null);
        on(1050654, "permission", APPS, null, "permissions");
        // music, video and dance (MusicActivity, MusicPresenter): list, play, progress, mode,
        // stop, pause
        media("music", 1048832, 1048833, 1048834, 1048835, 1048836, 1048837);
        media("video", 1049088, 1049089, 1049090, 1049091, 1049092, 1049093);
        media("dance", 1049344, 1049346, 1049347, 1049348, 1049349, 1049350);
        // the album player (XimalayaDetailPresenter): play from a track, its status, pause or
        // continue ("flag" true plays), previous and next, stop
        on(1049600, "album", TRACK, null, null);
        on(1049602, "album", STATUS, null, null);
        on(1049603, "album", PAUSE, null, null);
        on(1049604, "album", TRACK, null, null, "{\"step\":-1}");
        on(1049605, "album", TRACK, null, null, "{\"step\":1}");
        on(1049606, "album", STOP, null, null);
    }

    private static void media(String app, int list, int play, int progress, int mode, int stop, int pause) {
        on(list, app, SONGS, null, "list");
        on(play, app, PLAY, null, null);
        on(progress, app, PROGRESS, null, null);
        on(mode, app, SET, null, null);
        on(stop, app, STOP, null, null);
        on(pause, app, PAUSE, null, null);
    }

    /** The key that names an item of the list (the smart devices name theirs "item_id"). */
    private static String idKey(String list) {
        return "devices".equals(list) ? "item_id" : "id";
    }

    private StandInRobot() {
    }

    /** The app whose state (held by "uid:app") the command type works on. */
    static String app(Settings settings) {
        Command command = COMMANDS.get(settings.subCmd != 0 ? settings.subCmd : settings.type);
        return command != null ? command.app : String.valueOf(settings.type);
    }

    /** Carries out the command on held and returns the answer's JSON. */
    static String answer(Map<String, String> held, Settings settings) {
        String key = settings.uid + ":" + app(settings);
        JSONObject state = object(held.get(key));
        JSONObject request = object(settings.params);
        Command command = COMMANDS.get(settings.subCmd != 0 ? settings.subCmd : settings.type);
        try {
            JSONObject answer;
            if (command == null) {
                answer = carryOutAsBefore(state, request);
            } else {
                answer = carryOut(command, settings.uid, state, request);
            }
            held.put(key, state.toString());
            if (settings.subCmd != 0) {
                answer.put("sub_cmd", settings.subCmd);
            }
            if (!answer.has("result")) {
                answer.put("result", 1);
            }
            return answer.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject carryOut(Command command, int uid, JSONObject state, JSONObject request)
            throws JSONException {
        JSONObject answer = new JSONObject();
        JSONArray list = command.list == null ? null : list(state, command.list);
        String id = idKey(command.list);
        switch (command.op) {
            case SET: {
                int at = list == null ? -1 : indexOf(list, id, request.opt(id));
                if (list != null && at < 0) {
                    return answer.put("result", -1);
                }
                copyKeys(request, state);
                copyKeys(object(command.fixed), state);
                state.remove("result"); // the app's own copy of an earlier answer's result
                if (list != null) { // the name of the item of the params' id
                    state.put("name", list.getJSONObject(at).opt("name"));
                }
                return answer;
            }
            case GET:
                JSONObject settings = object(command.fixed); // the app's settings before any were set
                copyKeys(state, settings);
                for (Iterator<String> keys = state.keys(); keys.hasNext(); ) {
                    String k = keys.next();
                    if (isList(command.app, k) || k.startsWith("_")) {
                        settings.remove(k);
                    }
                }
                if (command.out == null) {
                    return settings;
                }
                return answer.put(command.out, settings);
            case LIST:
                copyKeys(object(command.fixed), answer);
                return page(matching(list, request), request, answer.put("total_count",
                        matching(list, request).length()), command.out);
            case ADD: {
                JSONObject item = new JSONObject(request.toString());
                item.put(id, nextId(list, id));
                item.put("_added", System.currentTimeMillis());
                if (item.has("mac_addr")) { // the device list names it "macaddr"
                    item.put("macaddr", item.remove("mac_addr"));
                }
                list.put(item);
                return answer.put(id, item.getInt(id));
            }
            case MODIFY:
            case DELETE: {
                int at = indexOf(list, id, request.optInt(id));
                if (at < 0) {
                    return answer.put("result", 0);
                }
                if (command.op == DELETE) {
                    list.remove(at);
                } else {
                    JSONObject item = list.getJSONObject(at);
                    copyKeys(request, item);
                    if (item.has("mac_addr")) {
                        item.put("macaddr", item.remove("mac_addr"));
                    }
                }
                return answer;
            }
            case ITEM: {
                int at = request.has(id) ? indexOf(list, id, request.optInt(id)) : indexOf(list, "name", request.opt("name"));
                JSONObject item = at < 0 ? new JSONObject() : shown(list.getJSONObject(at));
                if (command.out == null) {
                    copyKeys(item, answer);
                    return answer;
                }
                return answer.put(command.out, item);
            }
            case NAMED: {
                JSONArray named = new JSONArray();
                for (String one : request.optString(id).split("\\|")) {
                    int at = one.isEmpty() ? -1 : indexOf(list, id, one);
                    if (at >= 0) {
                        named.put(shown(list.getJSONObject(at)));
                    }
                }
                return answer.put(command.out, named);
            }
            case DAY: {
                Calendar end = Calendar.getInstance();
                end.setTimeInMillis(request.optLong("date"));
                end.set(Calendar.HOUR_OF_DAY, 0);
                end.set(Calendar.MINUTE, 0);
                end.set(Calendar.SECOND, 0);
                end.set(Calendar.MILLISECOND, 0);
                end.add(Calendar.DAY_OF_MONTH, 1);
                JSONObject those = new JSONObject(request.toString());
                those.remove("date");
                if (those.optInt("inventory_type") == 0) { // the screen's first ask, before a page is picked: all
                    those.remove("inventory_type");
                }
                JSONArray day = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    if (list.getJSONObject(i).optLong("_added") < end.getTimeInMillis()) {
                        day.put(list.getJSONObject(i));
                    }
                }
                return answer.put(command.out, matching(day, those));
            }
            case MONTH: {
                int[] counts = new int[32];
                for (int i = 0; i < list.length(); i++) {
                    Calendar start = start(list.getJSONObject(i));
                    if (start.get(Calendar.YEAR) == request.optInt("year")
                            && start.get(Calendar.MONTH) + 1 == request.optInt("month")) {
                        counts[start.get(Calendar.DAY_OF_MONTH)]++;
                    }
                }
                JSONArray days = new JSONArray();
                for (int day = 1; day < counts.length; day++) {
                    if (counts[day] > 0) {
                        days.put(new JSONObject().put("day", day).put("schedule_count", counts[day]));
                    }
                }
                return answer.put(command.out, days);
            }
            case DATE: {
                JSONArray day = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    Calendar start = start(list.getJSONObject(i));
                    if (start.get(Calendar.YEAR) == request.optInt("year")
                            && start.get(Calendar.MONTH) + 1 == request.optInt("month")
                            && start.get(Calendar.DAY_OF_MONTH) == request.optInt("day")) {
                        day.put(shown(list.getJSONObject(i)));
                    }
                }
                return page(day, request, answer.put("total_count", day.length()), command.out);
            }
            case RUNS: {
                Calendar asked = Calendar.getInstance();
                asked.clear();
                asked.set(request.optInt("year"), request.optInt("month") - 1, request.optInt("day"));
                JSONArray runs = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    if (runsOn(list.getJSONObject(i), asked)) {
                        runs.put(named(shown(list.getJSONObject(i)), list(state, "horns")));
                    }
                }
                return page(runs, request, answer.put("total_count", runs.length()), command.out);
            }
            case LEVEL: { // the robot's status: what is set on it, held apart, and its battery level
                if (request.has(command.out)) {
                    state.put("battery_level", request.remove(command.out));
                }
                JSONObject status = state.has("_status") ? state.getJSONObject("_status") : new JSONObject();
                copyKeys(request, status);
                state.put("_status", status);
                copyKeys(status, answer);
                return answer.put(command.out, state.optInt("battery_level", object(command.fixed).optInt("battery_level")));
            }
            case SONGS:
                JSONArray songs = songs(uid, command.app);
                return page(songs, request, answer.put("total_count", songs.length()), command.out);
            case FILES: {
                JSONArray files = new JSONArray();
                for (File f : files(uid, command.app)) {
                    String name = f.getName().toLowerCase();
                    String extension = name.substring(name.lastIndexOf('.') + 1).replace("pptx", "ppt");
                    files.put(new JSONObject().put("id", files.length() + 1).put("name", f.getName()).put("path", f.getPath())
                            .put("type", Arrays.asList("ppt", "mp4", "mp3", "txt").indexOf(extension) + 1));
                }
                return page(files, request, answer.put("total_count", files.length()), command.out);
            }
            case TYPED: {
                String[] keys = command.out.split(",");
                for (int type = 1; type <= keys.length; type++) {
                    answer.put(keys[type - 1], matching(list, new JSONObject().put("type", type)));
                }
                return answer;
            }
            case PLAY: {
                JSONArray all = songs(uid, command.app);
                int index = request.optInt("index");
                if (index < 1 || index > all.length()) {
                    return answer.put("result", 0);
                }
                JSONObject song = all.getJSONObject(index - 1);
                state.put("index", index).put("name", song.getString("file"))
                        .put("duration", Long.parseLong(song.getString("time")))
                        .put("playing", true).put("pos", 0).put("_from", System.currentTimeMillis());
                return answer;
            }
            case PAUSE:
                state.put("pos", position(state)).put("_from", System.currentTimeMillis()).put("playing",
                        request.has("flag") ? request.optBoolean("flag") : !request.optBoolean("pause") && state.has("name"));
                return answer;
            case STOP:
                state.put("playing", false).put("pos", 0).put("index", -1).remove("name");
                return answer;
            case TRACK: { // the params' track ("currentPosition" from 1), else the one the row's "step" away
                copyKeys(request, state);
                JSONObject step = object(command.fixed);
                int index = step.has("step") ? state.optInt("index") + step.getInt("step") : request.optInt("currentPosition") - 1;
                state.put("index", Math.max(index, 0)).put("playing", true).put("pos", 0).put("_from", System.currentTimeMillis());
                return answer.put("index", state.getInt("index"));
            }
            case STATUS:
                return answer.put("statue", state.optBoolean("playing")).put("index", state.optInt("index", -1))
                        .put("currPos", position(state) / 1000).put("pageSize", state.opt("pageSize"));
            case PROGRESS:
                answer.put("playing", state.optBoolean("playing")).put("index", state.optInt("index", -1))
                        .put("name", state.optString("name")).put("pos", position(state))
                        .put("duration", state.optLong("duration")).put("mode", state.optInt("mode", 1));
                return answer;
            case GROUPS: {
                JSONArray groups = new JSONArray();
                for (String group : PERMISSION_GROUPS) {
                    groups.put(new JSONObject().put(id, group));
                }
                return answer.put(command.out, groups);
            }
            case GROUP: {
                int at = indexOf(list, id, request.opt(id));
                return answer.put(command.out, at < 0 ? new JSONArray() : list.getJSONObject(at).getJSONArray("permissions"));
            }
            case GROUP_SET: {
                int at = indexOf(list, id, request.opt(id));
                if (at >= 0) {
                    list.remove(at);
                }
                list.put(request);
                return answer;
            }
            case APPS: {
                Set<String> names = new TreeSet<>();
                for (Command c : COMMANDS.values()) {
                    names.add(c.app);
                }
                JSONArray apps = new JSONArray();
                for (String name : names) {
                    apps.put(new JSONObject().put("package", name).put("name", name));
                }
                return answer.put(command.out, apps);
            }
            default:
                throw new IllegalStateException("op " + command.op);
        }
    }

    /** When the item starts ("start_time" in ms), here. */
    private static Calendar start(JSONObject item) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(item.optLong("start_time"));
        return start;
    }

    /**
     * The task named after the first of its horns ("content": their ids, each after a "|") that the
     * robot still has; with none left its name is empty (the app shows it deleted).
     */
    private static JSONObject named(JSONObject task, JSONArray horns) throws JSONException {
        for (String id : task.optString("content").split("\\|")) {
            int at = id.isEmpty() ? -1 : indexOf(horns, "id", id);
            if (at >= 0) {
                return task.put("name", horns.getJSONObject(at).optString("name"));
            }
        }
        return task.put("name", "");
    }

    /** Whether the task runs on the day (its midnight): from its start's day on, as its "repeat" tells. */
    private static boolean runsOn(JSONObject task, Calendar day) {
        Calendar start = start(task);
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        if (day.before(first)) {
            return false;
        }
        boolean weekend = day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        switch (task.optInt("repeat")) {
            case 2: // every day
                return true;
            case 3: // Monday to Friday
                return !weekend;
            case 4: // Saturday and Sunday
                return weekend;
            default: // 1, once: its start's day alone
                return !day.after(first);
        }
    }

    /** Whether the key is a list that the app's commands name. */
    private static boolean isList(String app, String key) {
        for (Command c : COMMANDS.values()) {
            if (c.app.equals(app) && key.equals(c.list)) {
                return true;
            }
        }
        return false;
    }

    /** The list held under the name, made when there is none. */
    private static JSONArray list(JSONObject state, String name) throws JSONException {
        JSONArray list = state.optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            state.put(name, list);
        }
        return list;
    }

    /** The items (shown without the robot's own keys) that hold each of the request's values they have a key for. */
    private static JSONArray matching(JSONArray list, JSONObject request) throws JSONException {
        JSONArray those = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            boolean match = true;
            for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                String k = keys.next();
                if (!k.equals("page") && !k.equals("page_size") && item.has(k)
                        && !String.valueOf(item.opt(k)).equals(String.valueOf(request.opt(k)))) {
                    match = false;
                }
            }
            if (match) {
                those.put(shown(item));
            }
        }
        return those;
    }

    /** The items of the request's page ("page" from 1, "page_size"; all when it has none) under the key. */
    private static JSONObject page(JSONArray all, JSONObject request, JSONObject answer, String key)
            throws JSONException {
        int size = request.optInt("page_size", all.length());
        int from = (Math.max(request.optInt("page", 1), 1) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(from + size, all.length()); i++) {
            page.put(all.get(i));
        }
        return answer.put(key, page);
    }

    /** The item without the keys the robot keeps for itself (those starting with "_"). */
    private static JSONObject shown(JSONObject item) throws JSONException {
        JSONObject shown = new JSONObject(item.toString());
        for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
            String k = keys.next();
            if (k.startsWith("_")) {
                shown.remove(k);
            }
        }
        return shown;
    }

    private static int indexOf(JSONArray list, String key, Object value) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && value != null && String.valueOf(value).equals(String.valueOf(item.opt(key)))) {
                return i;
            }
        }
        return -1;
    }

    private static int nextId(JSONArray list, String key) {
        int max = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            max = Math.max(max, item == null ? 0 : item.optInt(key));
        }
        return max + 1;
    }

    /** Where the play is now: where it was left, plus the time since, while it plays (at most the song's length). */
    private static long position(JSONObject state) {
        long pos = state.optLong("pos");
        if (state.optBoolean("playing")) {
            pos += System.currentTimeMillis() - state.optLong("_from");
        }
        long duration = state.optLong("duration");
        return duration > 0 ? Math.min(pos, duration) : pos;
    }

    /**
     * The media files in the robot's folder for the app (sanlink.robot.media/uid/app), by name,
     * each with its index (from 1) and its length in ms ("time"; 0 unless it is a WAV file).
     */
    private static JSONArray songs(int uid, String app) throws JSONException {
        JSONArray songs = new JSONArray();
        for (File f : files(uid, app)) {
            songs.put(new JSONObject().put("file", f.getName()).put("time", String.valueOf(wavMillis(f)))
                    .put("index", songs.length() + 1));
        }
        return songs;
    }

    /** The files in the robot's folder for the app (sanlink.robot.media/uid/app), by name. */
    private static File[] files(int uid, String app) {
        File dir = new File(new File(System.getProperty("sanlink.robot.media",
                new File(System.getProperty("java.io.tmpdir"), "sanlink-robot").getPath()), String.valueOf(uid)), app);
        File[] files = dir.listFiles(File::isFile);
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /** A WAV file's length in ms from its header (bytes a second, data size); 0 for other files. */
    private static long wavMillis(File file) {
        byte[] head = new byte[44];
        try (FileInputStream in = new FileInputStream(file)) {
            if (in.read(head) < 44 || !new String(head, 0, 4, "US-ASCII").equals("RIFF")
                    || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
                return 0;
            }
        } catch (IOException e) {
            return 0;
        }
        long rate = (head[28] & 0xff) | (head[29] & 0xff) << 8 | (head[30] & 0xff) << 16 | (long) (head[31] & 0xff) << 24;
        return rate == 0 ? 0 : (file.length() - 44) * 1000 / rate;
    }

    /** A type that no app's row names: a state of its own. */
    private static JSONObject carryOutAsBefore(JSONObject state, JSONObject request) throws JSONException {
        boolean done = carryOutById(state, request);
        JSONObject answer = new JSONObject(state.toString());
        copyKeys(request, answer);
        if (!done || !answer.has("result")) {
            answer.put("result", done ? 1 : 0);
        }
        return answer;
    }

    /** Applies the request to the state; false when it is refused. */
    private static boolean carryOutById(JSONObject state, JSONObject request) throws JSONException {
        if (request.has("id")) {
            int id = request.optInt("id");
            JSONArray first = null;
            for (Iterator<String> keys = state.keys(); keys.hasNext(); ) {
                JSONArray list = state.optJSONArray(keys.next());
                if (list == null || !sharesKey(list, request)) {
                    continue;
                }
                first = first == null ? list : first;
                for (int i = 0; id != 0 && i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item != null && item.optInt("id") == id) {
                        if (changes(item, request)) {
                            copyKeys(request, item);
                        } else {
                            list.remove(i);
                        }
                        return true;
                    }
                }
            }
            if (first != null) {
                if (id != 0) {
                    return false;
                }
                first.put(new JSONObject(request.toString()).put("id", nextId(first, "id")));
                return true;
            }
        }
        copyKeys(request, state);
        return true;
    }

    /** True when the list's items are objects that hold one of the request's keys beside "id". */
    private static boolean sharesKey(JSONArray list, JSONObject request) {
        JSONObject first = list.optJSONObject(0);
        if (first == null) {
            return false;
        }
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String k = keys.next();
            if (!k.equals("id") && first.has(k)) {
                return true;
            }
        }
        return false;
    }

    /** True when the request gives one of the item's keys (beside "id") another value. */
    private static boolean changes(JSONObject item, JSONObject request) {
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String k = keys.next();
            if (!k.equals("id") && item.has(k) && !String.valueOf(item.opt(k)).equals(String.valueOf(request.opt(k)))) {
                return true;
            }
        }
        return false;
    }

    private static void copyKeys(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String k = keys.next();
            to.put(k, from.get(k));
        }
    }

    /** The params as a JSON object; empty when there are none or they are not an object. */
    private static JSONObject object(String json) {
        try {
            return json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
