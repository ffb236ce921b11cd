/*
 * Declares one Retrofit GET call to the relative path search, sending a caller's map as query
 * parameters and returning the raw response body.
 */
package studio.galtalin.ycm.net;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ApiInterface {

    @GET("search")
    Call<ResponseBody> searchSuggestion(@QueryMap Map<String, String> request);
}
