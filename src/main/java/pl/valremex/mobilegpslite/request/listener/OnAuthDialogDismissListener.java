/*
 * Defers handling of an authorization response until the user closes the dialog. The constructor
 * stores the context, the Retrofit response and the listener. onDismiss then passes all three
 * unchanged to RequestMaker.handleAuthorizationResponse.
 */
package pl.valremex.mobilegpslite.request.listener;

import android.content.Context;
import android.content.DialogInterface;

import pl.valremex.mobilegpslite.interfaces.SystemAuthorizationResponseListener;
import pl.valremex.mobilegpslite.request.RequestMaker;
import pl.valremex.mobilegpslite.request.model.SystemAuthorizationResult;

import retrofit2.Response;

/**
 * Class called when user close dialog about authentication
 */
public class OnAuthDialogDismissListener implements DialogInterface.OnDismissListener {
	
	Context context;
	Response<SystemAuthorizationResult> response;
	SystemAuthorizationResponseListener responseListener;
	
	public OnAuthDialogDismissListener(Context context, Response<SystemAuthorizationResult> response, SystemAuthorizationResponseListener responseListener) {
		this.context = context;
		this.response = response;
		this.responseListener = responseListener;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs when the dialog is dismissed, by its button or otherwise. This way the stored
		// response is handled only after the message has been closed.
		RequestMaker.handleAuthorizationResponse(context, response, responseListener);
	}
}
