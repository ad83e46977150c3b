package com.veldevel.cloud;

import com.veldevel.net.CompanySemanticInfo;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.util.ServerHost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the assistant's semantic server (part of the cloud stand-in, {@link CloudWeb}): its
 * address, a few of its question and answer pairs, and the pairs whose questions best match a
 * text, from the pairs of semantics.txt beside it and those that the asking user's companies added
 * (kept by NetApi, addCompanySemantic). A robot version's name (the text that the app sends when
 * it learns of a company's robot) is answered with the pairs that the data file lists for that
 * version. A text that matches none is answered with result 1.
 */
final class SemanticServer {
    private static final int MOST = 3;

    private SemanticServer() {
    }

    static void register() {
        CloudWeb.route("/get_semantics_server_addr", Calls.json((p, b) -> new JSONObject().put("result", 200)
                .put("ip", ServerHost.HOST).put("port", ServerHost.PORT).put("token", "semantics").toString()));
        CloudWeb.route("/get_random_ques_ans_pairs", Calls.json((p, b) -> answer(pairs(null, Calls.num(p, "user_id")))));
        CloudWeb.route("/get_semantics_multi_result", Calls.json((p, b) ->
                answer(pairs(p.get("semantics"), Calls.num(p, "user_id")))));
    }

    private static String answer(List<JSONObject> pairs) throws Exception {
        if (pairs.isEmpty()) {
            return new JSONObject().put("result", 1).put("msg", "No answer").toString();
        }
        return new JSONObject().put("result", 0).put("msg", "").put("data", new JSONArray(pairs)).toString();
    }

    /**
     * The pairs (the data file's and the user's companies') whose questions share most words with
     * the text, or whose robot versions it names, best first; with no text, any few.
     */
    private static List<JSONObject> pairs(String text, int user) throws Exception {
        List<String> words = text == null ? null : words(text);
        List<String[]> lines = new ArrayList<>();
        for (String line : CloudWeb.data("semantics.txt")) {
            lines.add(line.split("\\|"));
        }
        for (CompanySemanticInfo pair : NetApi.getInstance().companySemantics(user)) {
            lines.add(new String[]{pair.getQuestion(), pair.getAnswerText(), "1"});
        }
        List<JSONObject> found = new ArrayList<>();
        for (String[] f : lines) {
            List<String> question = words(f[0]);
            int shared = 0;
            for (String w : question) {
                shared += words != null && words.contains(w) ? 1 : 0;
            }
            if (text != null && f.length > 3 && Arrays.asList(f[3].split(",")).contains(text.trim())) {
                shared = question.size();
            }
            if (words == null || shared > 0) {
                found.add(new JSONObject().put("ques", f[0]).put("ans", f[1]).put("classification", Integer.parseInt(f[2]))
                        .put("precision", words == null ? 0 : (double) shared / question.size()));
            }
        }
        if (words == null) {
            Collections.shuffle(found);
        } else {
            found.sort((a, b) -> Double.compare(b.optDouble("precision"), a.optDouble("precision")));
        }
        return found.subList(0, Math.min(MOST, found.size()));
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}']+")) {
            if (w.length() > 2) {
                words.add(w);
            }
        }
        return words;
    }
}
