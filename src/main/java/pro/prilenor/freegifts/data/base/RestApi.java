/*
 * Builds one shared Retrofit client for the backend on first use and exposes its endpoints through
 * Api. Each request passes first through a body-level logger, then through an interceptor. That
 * interceptor adds the vendor Accept header and, when AuthManager reports a session, a bearer
 * token read at send time. Every endpoint returns a Res wrapper, which BaseCallback checks for its
 * error code.
 */
package pro.prilenor.freegifts.data.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import pro.prilenor.freegifts.data.CategoryDto;
import pro.prilenor.freegifts.data.GiftDto;
import pro.prilenor.freegifts.data.auth.AuthDto;
import pro.prilenor.freegifts.data.auth.AuthManager;
import pro.prilenor.freegifts.data.auth.DeviceDto;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public class RestApi {
    private static Api sApi;

    /**
     * Creates the client on the first call and returns the same instance on later calls.
     */
    public static Api rest() {
        if (sApi == null) {
            sApi = provideApi();
        }
        return sApi;
    }

    private static Api provideApi() {
        Interceptor tokenInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder newRequestBuilder = request.newBuilder().addHeader("Accept", "application/vnd.appcent.api+json");
                // The token is read for each request, so a call cloned after re-authentication
                // carries the new token.
                if (AuthManager.isAuth()) {
                    newRequestBuilder.addHeader("Authorization", "Bearer " + AuthManager.getToken());
                }
                return chain.proceed(newRequestBuilder.build());
            }
        };
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Interceptors run in the order they are added, so the logger sees each request before the
        // Accept and Authorization headers are attached.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(tokenInterceptor)
                .build();

        // The base URL comes from the backend.url system property, with a built-in default when
        // that property is unset.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("backend.url", "https://api.backend.example/"))
                .client(client)
                .addConverterFactory(buildGsonConverter())
                .build()
                .create(Api.class);
    }

    /**
     * Gson with default settings, which maps JSON keys directly to field names such as code, text
     * and reason in ErrorDto.
     */
    private static GsonConverterFactory buildGsonConverter() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson myGson = gsonBuilder.create();
        return GsonConverterFactory.create(myGson);
    }

    public interface Api {
        @POST("token")
        Call<Res<AuthDto>> auth(@Body HashMap<String, Object> params);

        @GET("category")
        Call<Res<List<CategoryDto>>> categories();

        @PUT("device_category")
        Call<Res<Object>> setCategories(@Body HashMap<String, Object> params);

        /**
         * limit and offset page through the lists. offerById uses the same offer path but filters
         * by an id query instead.
         */
        @GET("offer_history")
        Call<Res<List<GiftDto>>> history(@Query("limit") int limit, @Query("offset") int offset);

        @GET("offer")
        Call<Res<List<GiftDto>>> offer(@Query("limit") int limit, @Query("offset") int offset);

        @PUT("device")
        Call<Res<DeviceDto>> device(@Body HashMap<String, Object> params);

        @PUT("device_offer")
        Call<Res<Object>> apply(@Body HashMap<String, Object> params);

        @POST("notice_install")
        Call<Res<Object>> myapps(@Body HashMap<String, Object> params);

        @GET("offer")
        Call<Res<List<GiftDto>>> offerById(@Query("id") Long id);


    }
}
