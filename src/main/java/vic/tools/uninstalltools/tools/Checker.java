/*
 * Tells whether a package is a system app by testing FLAG_SYSTEM in its application flags.
 */
package vic.tools.uninstalltools.tools;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

public class Checker {
    public static boolean isSystemPackage(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
