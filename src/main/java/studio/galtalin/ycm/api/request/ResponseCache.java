/*
 * Keeps API responses in memory under the joined request key, type, and location or query.
 * putCached stores the Gson JSON of the data and token with the put time. getCached returns that
 * JSONObject only while it is under five minutes old and evicts stale entries. The cache is
 * static, so all instances share it, yet each constructor call empties it.
 */
package studio.galtalin.ycm.api.request;

import android.util.LruCache;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import studio.galtalin.ycm.api.AuthToken;
import studio.galtalin.ycm.util.Logger;

public class ResponseCache {

    private static final String TAG = "ResponseCache";

    private static final String KEY_RESULT_TOKEN = "key_result_token";
    private static final String KEY_RESULT_DATA = "key_result_data";
    private static final String KEY_PUT_TIME = "key_put_time";

    /**
     * LruCache's default sizeOf counts each entry as one, so this caps the count at 2097152
     * entries.
     */
    private static final int MAX_CACHE_SIZE = 1024 * 1024 * 2;
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes.
     */
    private static final long CACHE_EXP_TIME = 5 * 60 * 1000;
    private static LruCache<String, JSONObject> CACHE;

    // Every new instance replaces the shared cache with an empty one
    public ResponseCache() {
        CACHE = new LruCache<>(MAX_CACHE_SIZE);
    }

    private boolean isFresh(long time) {
        if (System.currentTimeMillis() - time < CACHE_EXP_TIME)
            return true;
        else
            return false;
    }

    public JSONObject getCached(String requestKey, String type, String locationOrQuery) {
        // The parts are joined without a separator; for example "k", "search" and "cats" become
        // "ksearchcats".
        String key = requestKey + type + locationOrQuery;
        JSONObject self = CACHE.get(key);
        if (self == null)
            return null;
        // An entry without a put time counts as a miss.
        if (self.isNull(KEY_PUT_TIME))
            return null;
        if (!isFresh(self.optLong(KEY_PUT_TIME))) {
            if (CACHE.get(key) != null)
                CACHE.remove(key);
            return null;
        }
        Logger.logDebug(TAG, "get request " + key + "\nResult: " + self.toString());
        return self;
    }

    public <T> void putCached(String key, String type, String locationOrQuery, AuthToken token, T data) {
        key = key + type + locationOrQuery;
        JSONObject self = new JSONObject();
        Gson gson = new Gson();
        String dataString = gson.toJson(data);
        // With no token, an empty string is stored rather than JSON.
        String tokenString = "";
        if (token != null)
            tokenString = gson.toJson(token);
        long putTime = System.currentTimeMillis();
        try {
            self.put(KEY_RESULT_DATA, dataString);
            self.put(KEY_RESULT_TOKEN, tokenString);
            self.put(KEY_PUT_TIME, putTime);
            CACHE.put(key, self);
            Logger.logDebug(TAG, "put request " + key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
