/*
 * Gson model for an error body whose "Error" JSON object is read into errorBody.
 */
package pl.valremex.mobilegpslite.request.model;

import com.google.gson.annotations.SerializedName;

/**
 * Error wrapper model
 */
public class MobileGpsErrorWrapper {
	
	@SerializedName("Error")
	private MobileGpsError errorBody;
	
	public MobileGpsError getErrorBody() {
		return errorBody;
	}
}
