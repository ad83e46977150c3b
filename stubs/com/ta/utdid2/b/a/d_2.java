/*
 * Stand-in for the UTDID SDK's store folder (com.ta.utdid2.b.a.d_2, not served): opens the
 * preference files (b_2) kept in one folder on external storage.
 */
package com.ta.utdid2.b.a;

import java.io.File;

public class d_2 {
    private final File dir;

    public d_2(String path) {
        dir = new File(path);
    }

    public b_2 a(String name, int mode) {
        return new b_2(new File(dir, name + ".xml"));
    }
}
