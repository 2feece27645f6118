// Stand-in for the licence server, which can't be had here: with no server and no key to ask it
// with, every check is refused.
package license;

/** Tells whether an app holds a licence for a sticker pack. */
public class LicenseServer {

    private LicenseServer() {
    }

    /** Always false: no licence can be confirmed here. */
    public static boolean check(String packageName, String packId) {
        return false;
    }
}
