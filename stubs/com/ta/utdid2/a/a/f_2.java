/*
 * Stand-in for the UTDID SDK's string helper (com.ta.utdid2.a.a.f_2, not served): the member
 * that the tree's c_2 calls.
 */
package com.ta.utdid2.a.a;

public final class f_2 {

    private f_2() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
