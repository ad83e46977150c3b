package com.veldevel.cloud;

import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Helpers of the cloud stand-in's servers (face, red dot, courseware, media push, pay, retail,
 * semantics): a request's parameters and body handed to an answer, and its number parameters.
 */
final class Calls {

    /** An answer computed from the request's parameters and body. */
    interface Answer {
        String answer(Map<String, String> params, byte[] body) throws Exception;
    }

    /** An answer computed from the request's path's last part, parameters and body. */
    interface CallAnswer {
        String answer(String call, Map<String, String> params, byte[] body) throws Exception;
    }

    private Calls() {
    }

    /** Serves the answer's JSON text. */
    static HttpHandler json(Answer answer) {
        return ex -> {
            Map<String, String> params = CloudWeb.params(ex);
            byte[] body = CloudWeb.body(ex);
            try {
                CloudWeb.json(ex, answer.answer(params, body));
            } catch (java.io.IOException e) {
                throw e;
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
        };
    }

    /** Serves the answer's JSON text, given the last part of the request's path. */
    static HttpHandler json(CallAnswer answer) {
        return ex -> {
            String path = ex.getRequestURI().getPath();
            String call = path.substring(path.lastIndexOf('/') + 1);
            json((p, b) -> answer.answer(call, p, b)).handle(ex);
        };
    }

    /** The body's JSON object (empty when it is none). */
    static JSONObject object(byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return new JSONObject(text.isEmpty() ? "{}" : text);
    }

    /** The parameter as a number; 0 when it is missing or not one. */
    static int num(Map<String, String> params, String key) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
