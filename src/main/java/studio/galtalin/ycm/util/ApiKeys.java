package studio.galtalin.ycm.util;

/**
 * The API keys the app uses in turn, read from the setting "ycm.api.keys" (comma-separated).
 * apiKey is the key in use and indexKey its index in the list.
 */
public class ApiKeys {
    /**
     * The search type that makes SearchChannelFragment run the paged name search.
     */
    public static int mode = -1;
    private static final String[] keys = System.getProperty("ycm.api.keys", "").split(",");
    public static int indexKey = 0;
    public static String apiKey = keys[0];

    /**
     * Called with a key the API refused as spent: when it is still the key in use, the next key
     * of the list takes its place.
     */
    public static synchronized void checkApiKeys(String key) {
        if (key != null && key.equals(apiKey)) {
            indexKey = (indexKey + 1) % keys.length;
            apiKey = keys[indexKey];
        }
    }
}
