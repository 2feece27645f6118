package license;

import android.content.Context;

/** Asks the licence server whether this app may use a sticker pack. */
public class PackLicenseChecker {

    /** The server's answer for this app's package and the pack identifier. */
    public static boolean isLicensed(Context context, String identifier) {
        return LicenseServer.check(context.getPackageName(), identifier);
    }
}
