/*
 * Static helpers that format a byte count as megabytes, open the system uninstall screen for a
 * package, and read an installed package's APK file size.
 */
package vic.tools.uninstalltools.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class BaseTools {
    public static String getFloatToString(long appsize) {
        // Divides by 1,000,000 (decimal megabytes), so 2,500,000 bytes gives "2.50", using the
        // default locale's decimal separator.
        return String.format("%.2f", (float) appsize / 1000000);
    }

    public static void uninstallAPP(Context context, String packageName) {
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent mUninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
        context.startActivity(mUninstallIntent);
    }
    public static long getApkSize(Context context, String pkgName) {
        long apkSize = 0;
        PackageManager pkgManager = context.getPackageManager();
        try {
            ApplicationInfo info = pkgManager.getApplicationInfo(pkgName, 0);
            String source = info.publicSourceDir;
            File apkFile = new File(source);
            apkSize = apkFile.length();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return apkSize;
    }
}
