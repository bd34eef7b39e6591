// Stand-in for the host's constants: the head image folder lies under the app's files dir (temp dir before the host sets its context).
package com.tencent.tws.util;

import java.io.File;

import com.tencent.tws.framework.global.GlobalObj;

public class Const {
    public static final String ACCOUNT_HEAD_IMG_DIR = new File(GlobalObj.g_appContext != null
            ? GlobalObj.g_appContext.getFilesDir() : new File(System.getProperty("java.io.tmpdir")),
            "headimg").getPath() + File.separator;
}
