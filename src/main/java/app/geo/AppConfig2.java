package app.geo;

/**
 * Constants MyApplication hands to TrStatic.initConfig at startup, and the ad ids it gives to the
 * ad keys.
 *
 * Every base URL comes from one setting, the Java system property "tingshu.server" (default
 * http://127.0.0.1:8321, this machine), so a run or test only ever talks to the server that
 * setting names. Each URL constant is that setting plus its path.
 */
public class AppConfig2 {
    private static final String SERVER = trimSlash(System.getProperty("tingshu.server", "http://127.0.0.1:8321"));

    /** Base of the listening/app api; ends in "/appapi/" (TrStatic.serverUrl). */
    public static final String TINGSHU_API_URL = SERVER + "/appapi/";
    /** Base of the general api (TrStatic.apiBaseUrl). */
    public static final String APP_API_URL = SERVER + "/api";
    /** List URL of the hymn audio list (GET with albumId, page, fun, cateGoryName). */
    public static final String CHANGSHI_LIST_URL = SERVER + "/appapi/newChangshiList";
    public static final String SOCKET_URL = SERVER.replaceFirst("^http", "ws") + "/socket";

    public static final String APP_PACKAGE = "com.obrania.tingshudaren";
    /** Channel name of this build; MyApplication keeps it as the channel. */
    public static final String APP_VERSION = "official";
    /** Platform id of this app (17: the read-aloud app). */
    public static final String APP_ID = "17";
    // UMeng appkey and message secret. They are not part of this build; left blank, UMeng is
    // never initialised (AppApplication.initUmeng stops on a blank key).
    public static final String KEY_A = "";
    public static final String KEY_B = "";

    // Ad unit ids (Tencent GDT, ByteDance CSJ). The ad SDKs are stand-ins in this build, so the
    // original ids are not part of it.
    public static final String PREFIX_1 = "";
    public static final String PREFIX_2 = "";
    public static final String PREFIX_3 = "";
    public static final String PREFIX_4 = "";
    public static final String PREFIX_5 = "";
    public static final String PREFIX_6 = "";
    public static final String PREFIX_7 = "";
    public static final String SUFFIX_1 = "";
    public static final String SUFFIX_2 = "";
    public static final String SUFFIX_3 = "";
    public static final String SUFFIX_4 = "";
    public static final String SUFFIX_5 = "";
    public static final String SEPARATOR_A = "";
    public static final String SEPARATOR_B = "";

    private static String trimSlash(String url) {
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
