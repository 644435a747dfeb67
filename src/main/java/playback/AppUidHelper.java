package playback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppUidHelper {
    public static int cachedUid = -420;
    public static int uidA = 0;
    public static int uidB = 0;
    public static float volumeScale;

    public static int getAppUid(Context context) {
        // If the value is already set, then just return the value.
        if (cachedUid != -420) {
            return cachedUid;
        }

        // Search through the installed apps for the one with this package name and
        // keep its UID for later calls.
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo info : installedApps) {
            if (info.packageName.equals("com.quareto.zinradio")) {
                cachedUid = info.uid;
                return cachedUid;
            }
        }

        // The uid could not be found.
        return -1;
    }
}
