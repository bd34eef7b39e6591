// Stand-in for the host's text helpers.
package com.tencent.tws.util;

public class TextUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
