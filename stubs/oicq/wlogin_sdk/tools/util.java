// Stand-in for wtlogin's helpers: package signature lookup and bytes as hex.
package oicq.wlogin_sdk.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class util {

    /** The signing certificate of the named package, or null when there is no such package. */
    public static byte[] getPkgSigFromApkName(Context context, String pkgName) {
        try {
            return context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES)
                    .signatures[0].toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static String buf_to_string(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        if (buf != null) {
            for (byte b : buf) {
                sb.append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }
}
