package com.veldevel.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the kindergarten's courseware server (part of the cloud stand-in, {@link CloudWeb}):
 * the catalogue of course types and courses comes from courseware.txt beside it, read and filtered
 * per request; each user's courses are those taken free (a paid course is had only by paying,
 * which never succeeds).
 */
final class CoursewareServer {
    /** the courses each user has: uid to course ids */
    private static final Map<Integer, Set<Integer>> owned = new HashMap<>();

    private CoursewareServer() {
    }

    static void register() {
        CloudWeb.route("/index/courseware/", Calls.json(CoursewareServer::answer));
        CloudWeb.route("/index/Courseware/", Calls.json(CoursewareServer::answer));
        CloudWeb.route("/sbzj/public/index/", Calls.json(CoursewareServer::answer));
    }

    private static synchronized String answer(String call, Map<String, String> p, byte[] body) throws Exception {
        Set<Integer> mine = owned.computeIfAbsent(Calls.num(p, "uid"), k -> new HashSet<>());
        JSONObject answer = new JSONObject().put("rc", 0);
        JSONArray types = new JSONArray();
        JSONArray courses = new JSONArray();
        Map<String, String> typeNames = new HashMap<>();
        JSONObject asked = null;
        for (String line : CloudWeb.data("courseware.txt")) {
            String[] f = line.split("\\|");
            if (f[0].equals("type")) {
                types.put(new JSONObject().put("id", Integer.parseInt(f[1])).put("name", f[2]));
                typeNames.put(f[1], f[2]);
                continue;
            }
            int id = Integer.parseInt(f[1]);
            int price = Integer.parseInt(f[5]);
            JSONObject course = new JSONObject().put("course_id", id).put("goods_id", id).put("course_name", f[3])
                    .put("type_name", typeNames.get(f[2])).put("author_name", f[4]).put("course_price", price)
                    .put("course_time", Integer.parseInt(f[6])).put("course_size", Integer.parseInt(f[7]))
                    .put("free_page", Integer.parseInt(f[8])).put("course_desc", f[9])
                    .put("buy_status", mine.contains(id) ? 1 : 0).put("course_buy_status", mine.contains(id) ? 1 : 0);
            if (id == Calls.num(p, "course_id")) {
                asked = course;
            }
            // search type 1: the user's courses; 3: those still to be taken; others: all
            int search = Calls.num(p, "search_type");
            boolean shown = search == 1 ? mine.contains(id) : search != 3 || !mine.contains(id);
            String keyword = p.get("keyword");
            if (shown && (!p.containsKey("type_id") || f[2].equals(p.get("type_id")))
                    && (keyword == null || f[3].toLowerCase().contains(keyword.toLowerCase()))) {
                courses.put(course);
            }
        }
        if (call.equalsIgnoreCase("getCourseWareType")) {
            return answer.put("type_list", types).toString();
        }
        if (call.equalsIgnoreCase("getTypeCourseList")) {
            int size = Math.max(1, Calls.num(p, "pagesize"));
            int from = Math.max(0, Calls.num(p, "page") - 1) * size;
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(courses.length(), from + size); i++) {
                page.put(courses.get(i));
            }
            return answer.put("course_count", courses.length()).put("course_list", page).toString();
        }
        if (asked == null) {
            return new JSONObject().put("rc", 1).put("error_reason", "No such course").toString();
        }
        if (call.equalsIgnoreCase("getCourseDetail")) {
            return answer.put("courseware_detail", asked).toString();
        }
        if (call.equalsIgnoreCase("buyFreeCourse") && asked.getInt("course_price") == 0) {
            mine.add(asked.getInt("course_id"));
            return answer.toString();
        }
        return new JSONObject().put("rc", 1).put("error_reason", "This course must be paid for").toString();
    }
}
