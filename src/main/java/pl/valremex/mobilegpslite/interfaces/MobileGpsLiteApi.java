/*
 * Describes for Retrofit the two form-encoded POST calls to the server's rest/mobile/ endpoint.
 * The "method" field picks the operation, and RequestMaker passes "systemAuthorization" or
 * "systemSession".
 */
package pl.valremex.mobilegpslite.interfaces;

import pl.valremex.mobilegpslite.global.Constants;
import pl.valremex.mobilegpslite.request.model.SystemAuthorizationResult;
import pl.valremex.mobilegpslite.request.model.SystemSessionResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MobileGpsLiteApi {

    /**
     * Retrofit rejects a base URL without a trailing slash, so a server set through the system
     * property must end with one.
     */
    String API_URL = Constants.SERVER_URL;

    @FormUrlEncoded
    @POST("rest/mobile/")
    Call<SystemAuthorizationResult> systemAuthorization(
            @Field("method") String method,
            @Field("user_login") String user_login,
            @Field("user_password") String user_password,
            @Field("webapi_key") String webapi_key,
            @Field("mac") String mac,
            @Field("login_no") int login_no,
            @Field("langu") String langu,
            @Field("os") String os,
            @Field("version") String version);

    @FormUrlEncoded
    @POST("rest/mobile/")
    Call<SystemSessionResult> systemSession(
            @Field("method") String method,
            @Field("session_handle") String session_handle);

}
