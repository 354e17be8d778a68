/*
 * Sends the authorization and session requests through one shared Retrofit client and turns each
 * reply into listener callbacks on the main thread. Authorization reads the stored credentials
 * from CredentialsManager and posts them with a derived key, device data and the app version. It
 * then sorts the reply into server error codes, an info message shown in a dialog, or a session
 * handle that handleAuthorizationResponse stores before reporting success. The session check posts
 * the stored handle and reports only whether an error body came back.
 */
package pl.valremex.mobilegpslite.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import pl.valremex.mobilegpslite.global.Constants;
import pl.valremex.mobilegpslite.global.CredentialsManager;
import pl.valremex.mobilegpslite.global.DebugLog;
import pl.valremex.mobilegpslite.interfaces.MobileGpsLiteApi;
import pl.valremex.mobilegpslite.interfaces.SystemAuthorizationResponseListener;
import pl.valremex.mobilegpslite.interfaces.SystemSessionResponseListener;
import pl.valremex.mobilegpslite.request.listener.OnAuthDialogDismissListener;
import pl.valremex.mobilegpslite.request.model.MobileGpsErrorWrapper;
import pl.valremex.mobilegpslite.request.model.SystemAuthorizationResult;
import pl.valremex.mobilegpslite.request.model.SystemSessionResult;
import pl.valremex.mobilegpslite.utils.DialogUtils;
import pl.valremex.mobilegpslite.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RequestMaker {

    private static final String TAG = RequestMaker.class.getSimpleName();

    /**
     * Lets NaN and infinite doubles be written instead of Gson throwing; the same instance also
     * parses replies.
     */
    public static final Gson gson = new GsonBuilder()
            .serializeSpecialFloatingPointValues()
            .create();

    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(MobileGpsLiteApi.API_URL)
            .client(okHttpClient)
            // Listeners update views and show dialogs, so they are called on the main thread.
            .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();

    /**
     * Parses the body of unsuccessful replies with the same Gson converter, because Retrofit
     * leaves errorBody unparsed.
     */
    private static final Converter<ResponseBody, MobileGpsErrorWrapper> errorConverter =
            retrofit.responseBodyConverter(
                    MobileGpsErrorWrapper.class,
                    MobileGpsErrorWrapper.class.getAnnotations());

    private static final MobileGpsLiteApi api = RequestMaker.retrofit.create(MobileGpsLiteApi.class);
    /**
     * Fault codes that mean the request itself was refused. These fail the authorization and show
     * the server's text, while any other code ends the session instead.
     */
    private static final Set<String> errors = new HashSet<>();

    static {
        errors.add("ERR_NO_VEHICLES");
        errors.add("ERR_WEBAPI_KEY");
        errors.add("ERR_NO_SESSION");
        errors.add("ERR_NO_PAYMENT");
        errors.add("ERR_INPUT_DATA_NULL");
        errors.add("ERR_USER_PASSWD");
    }

    /**
     * Each call advances the stored authorization counter through getAuthorizationCount, so the
     * server sees 1, 2, 3 and so on until clearMobileGpsData resets it.
     */
    public static void callSystemAuthorization(final Context context, final SystemAuthorizationResponseListener responseListener) {

        String login = CredentialsManager.getLogin(context);
        String pass = CredentialsManager.getPassword(context);
        int authorizationCount = CredentialsManager.getAuthorizationCount(context);
        String langu = CredentialsManager.getCurrentLanguage(context);

        RequestMaker.callSystemAuthorization(context, responseListener, login, pass, langu, authorizationCount);
    }

    public static void callSystemAuthorization(final Context context, final SystemAuthorizationResponseListener responseListener,
                                               String login, String password, String langu, int authorizationCount) {

        try {
            String version = "";
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // For example, versionName "1.4" and versionCode 14 give "1.4(14)", which is sent
                // as "3.1.4(14)". If the lookup fails, the field is just "3.".
                version = pInfo.versionName + "(" + pInfo.versionCode + ")";
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.e(TAG, "SystemAuthorization: %s", e);
            }

            DebugLog.d(TAG, "loginCount: %d", authorizationCount);

            // enqueue runs the call on OkHttp's threads and returns at once; results arrive
            // through the callback on the main thread.
            api.systemAuthorization(
                    "systemAuthorization",
                    login,
                    password,
                    Utils.generateWebApiKey(login),
                    CredentialsManager.getDeviceId(context),
                    authorizationCount,
                    langu,
                    "Android " + Build.VERSION.RELEASE + " " + Utils.getDeviceName(),
                    Constants.APP_TYPE_ID + "." + version)
                    .enqueue(new Callback<SystemAuthorizationResult>() {
                        @Override
                        public void onResponse(Call<SystemAuthorizationResult> call, Response<SystemAuthorizationResult> response) {
                            DebugLog.d(TAG, "SUCCESS systemAuthorization: %s", response.body());

                            // Retrofit sets errorBody only for non-2xx replies, and body is then
                            // null. If converting the error body throws, control falls through to
                            // the null-body branch and reports failure.
                            if (response.errorBody() != null) {
                                try {
                                    MobileGpsErrorWrapper mobileGpsErrorWrapper = errorConverter.convert(response.errorBody());
                                    DebugLog.e(TAG, "SystemAuthorization ErrorBody: %s", mobileGpsErrorWrapper.getErrorBody());

                                    // ERR_SESSION_EXPIRED is handled like the listed codes:
                                    // failure first, then a dialog with the server's fault string.
                                    // The responseListener must be a Context, such as an Activity,
                                    // because it is cast to one for the dialog; otherwise the cast
                                    // throws ClassCastException.
                                    if (mobileGpsErrorWrapper.getErrorBody().getFaultCode().equalsIgnoreCase("ERR_SESSION_EXPIRED")) {
                                        responseListener.onAuthorizationRequestFailure();
                                        DialogUtils.showInfoDialog(((Context) responseListener), mobileGpsErrorWrapper.getErrorBody().getFaultString());
                                    } else if (errors.contains(mobileGpsErrorWrapper.getErrorBody().getFaultCode())) {
                                        responseListener.onAuthorizationRequestFailure();
                                        DialogUtils.showInfoDialog((Context) responseListener, mobileGpsErrorWrapper.getErrorBody().getFaultString());
                                    } else {
                                        // Any fault code that is not in errors is reported as an
                                        // ended session, without a dialog.
                                        responseListener.onAuthorizationSessionEnded();
                                    }
                                    // Returning here keeps a handled error from also reaching the
                                    // body checks below.
                                    return;
                                } catch (IOException e) {
                                    DebugLog.e(TAG, "SystemAuthorization -> onResponse: %s", e);
                                }
                            }

                            if (response.body() != null) {
                                // An error object inside a successful body is only logged, and the
                                // reply is still processed.
                                if (response.body().getError() != null) {
                                    DebugLog.e(TAG, "SystemAuthorization -> onResponse: %s", response.body().getError().toString());
                                }
                                // A non-empty info message is shown first, and the reply goes to
                                // OnAuthDialogDismissListener along with the listener. With no
                                // message, the reply is handled at once.
                                if (response.body().getInfo() != null && !response.body().getInfo().equals("")) {
                                    DialogUtils.showInfoDialog(((Context) responseListener), response.body().getInfo(),
                                            new OnAuthDialogDismissListener(context, response, responseListener));
                                } else {
                                    handleAuthorizationResponse(context, response, responseListener);
                                }
                            } else {
                                DebugLog.e(TAG, "FAIL SystemAuthorization -> onResponse");
                                responseListener.onAuthorizationRequestFailure();
                            }
                        }

                        @Override
                        public void onFailure(Call<SystemAuthorizationResult> call, Throwable t) {
                            DebugLog.e(TAG, "SystemAuthorization: %s", t);
                            responseListener.onAuthorizationRequestFailure();
                        }
                    });
        } catch (Exception e) {
            DebugLog.e(TAG, "SystemAuthorization: %s", e);
        }
    }

    /**
     * Sends the stored handle, or an empty string when none is saved. Any reply without an error
     * body counts as success, whatever its content.
     */
    public static void callSystemSession(final Context context, final SystemSessionResponseListener responseListener) {

        api.systemSession(
                "systemSession",
                CredentialsManager.getMobileGPSSessionHandle(context))
                .enqueue(new Callback<SystemSessionResult>() {
                    @Override
                    public void onResponse(Call<SystemSessionResult> call, Response<SystemSessionResult> response) {

                        if (response.errorBody() != null) {
                            try {
                                MobileGpsErrorWrapper mobileGpsErrorWrapper = errorConverter.convert(response.errorBody());
                                DebugLog.e(TAG, "FAIL systemSession ERROR BODY: %s", mobileGpsErrorWrapper.getErrorBody().toString());
                                responseListener.onSessionRequestFailure();
                            } catch (IOException e) {
                                DebugLog.e(TAG, "systemSession %s", e);
                                responseListener.onSessionRequestFailure();
                            }
                        } else {
                            DebugLog.d(TAG, "SUCCESS systemSession: %s", response.body());
                            responseListener.onSessionRequestSuccess();
                        }
                    }

                    @Override
                    public void onFailure(Call<SystemSessionResult> call, Throwable t) {
                        DebugLog.e(TAG, "FAIL systemSession: %s", t);
                        responseListener.onSessionRequestFailure();
                    }
                });
    }

    /**
     * Expects a non-null body, which the caller checks first. A missing or empty handle fails
     * without saving anything. Otherwise the handle and time are committed before
     * onAuthorizationRequestSuccess, so the listener already sees isLoggedIn as true.
     */
    public static void handleAuthorizationResponse(Context context, Response<SystemAuthorizationResult> response, SystemAuthorizationResponseListener responseListener) {

        if ((response.body().getSessionHandle() == null) || (response.body().getSessionHandle().equals(""))) {
            responseListener.onAuthorizationRequestFailure();
            return;
        }

        CredentialsManager.saveMobileGPSSessionHandle(context, response.body().getSessionHandle());
        CredentialsManager.saveMobileGpsLastAuthTime(context);
        responseListener.onAuthorizationRequestSuccess();
    }
}
