/*
 * Reads facts about a package: its name and a fingerprint of its signing certificate.
 */
package com.pririzo.config;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class AppInfoUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * SHA-1 of the package's first signing certificate, upper-case hex without colons.
     */
    public static String getSign(Context context, String packageName) throws Exception {
        byte[] cert = context.getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        StringBuilder sb = new StringBuilder();
        // Each of SHA-1's 20 bytes becomes two hex digits, e.g. 0x0a gives "0A", so the result has
        // 40 characters. An unknown package throws NameNotFoundException.
        for (byte b : MessageDigest.getInstance("SHA1").digest(cert)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
