// Stand-in for the app store's listing of this app: the newest published versionName (setting standin.store.version).
package standin;

import android.content.Context;

public final class AppStore {
    private AppStore() {}

    /** The newest version the store announces: standin.store.version, else the installed versionName (null if unknown). */
    public static String latestVersion(Context context) {
        String v = System.getProperty("standin.store.version");
        if (v != null && !v.trim().isEmpty()) return v.trim();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
