/*
 * Stand-in for the UTDID SDK's file preferences (com.ta.utdid2.b.a.b_2, not served): a
 * SharedPreferences-like map kept in a properties file, with its editor a_2. Values keep their
 * type through a one-letter prefix.
 */
package com.ta.utdid2.b.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class b_2 {
    private final File file;
    private final Map<String, Object> map = new HashMap<>();
    private long loaded;

    b_2(File file) {
        this.file = file;
        load();
    }

    /**
     * The file is read and written as java.util.Properties text with a type letter before each
     * value, whereas the SDK's own preference files hold XML.
     */
    private synchronized void load() {
        map.clear();
        if (!file.exists()) {
            loaded = 0L;
            return;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        } catch (IOException e) {
            return;
        }
        for (String key : p.stringPropertyNames()) {
            String v = p.getProperty(key);
            String s = v.substring(1);
            switch (v.charAt(0)) {
                case 'i': map.put(key, Integer.valueOf(s)); break;
                case 'l': map.put(key, Long.valueOf(s)); break;
                case 'f': map.put(key, Float.valueOf(s)); break;
                case 'b': map.put(key, Boolean.valueOf(s)); break;
                default: map.put(key, s); break;
            }
        }
        loaded = file.lastModified();
    }

    public synchronized Map<String, ?> getAll() {
        return new HashMap<>(map);
    }

    public synchronized String getString(String key, String def) {
        Object v = map.get(key);
        return v instanceof String ? (String) v : def;
    }

    public synchronized long getLong(String key, long def) {
        Object v = map.get(key);
        return v instanceof Long ? (Long) v : def;
    }

    /** True while the file is as this copy last read or wrote it. */
    public synchronized boolean a_6() {
        return file.lastModified() == loaded;
    }

    public a_2 a() {
        return new a_2();
    }

    public class a_2 {
        private final Map<String, Object> edits = new HashMap<>();
        private boolean clear;

        public a_2 a(String key, String value) {
            edits.put(key, value);
            return this;
        }

        public a_2 a(String key, int value) {
            edits.put(key, value);
            return this;
        }

        public a_2 a(String key, long value) {
            edits.put(key, value);
            return this;
        }

        public a_2 a(String key, float value) {
            edits.put(key, value);
            return this;
        }

        public a_2 a(String key, boolean value) {
            edits.put(key, value);
            return this;
        }

        /** Removes a key. */
        public a_2 a(String key) {
            edits.put(key, this);
            return this;
        }

        /** Clears every key before the edits apply. */
        public a_2 b() {
            clear = true;
            return this;
        }

        public boolean commit() {
            synchronized (b_2.this) {
                if (clear) {
                    map.clear();
                }
                for (Map.Entry<String, Object> e : edits.entrySet()) {
                    if (e.getValue() == this) {
                        map.remove(e.getKey());
                    } else {
                        map.put(e.getKey(), e.getValue());
                    }
                }
                clear = false;
                edits.clear();
                Properties p = new Properties();
                for (Map.Entry<String, Object> e : map.entrySet()) {
                    Object v = e.getValue();
                    char t = v instanceof Integer ? 'i' : v instanceof Long ? 'l'
                            : v instanceof Float ? 'f' : v instanceof Boolean ? 'b' : 's';
                    p.setProperty(e.getKey(), t + String.valueOf(v));
                }
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    p.store(out, null);
                } catch (IOException e) {
                    return false;
                }
                loaded = file.lastModified();
                return true;
            }
        }
    }
}
