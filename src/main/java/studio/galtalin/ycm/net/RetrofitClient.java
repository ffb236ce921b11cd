/*
 * Holds a single Retrofit instance, built lazily, whose base URL comes from the ycm.suggest.url
 * system property or else a built-in default.
 */
package studio.galtalin.ycm.net;

import retrofit2.Retrofit;

public class RetrofitClient {

    private static Retrofit retrofit = null;

    public static Retrofit getRetrofit() {
        // The instance is built on the first call only, so a property set after that call has no
        // effect on later calls.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("ycm.suggest.url", "https://suggestqueries.google.com/complete/"))
                    .build();
        }
        return retrofit;
    }

}
