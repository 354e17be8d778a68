/*
 * Gson model for the authorization response, with server JSON keys mapped onto private fields
 * through @SerializedName and exposed by read-only getters. An "Error" object, when present, fills
 * error.
 */
package pl.valremex.mobilegpslite.request.model;

import com.google.gson.annotations.SerializedName;

/**
 * Result of authentication request
 */
public class SystemAuthorizationResult {
	@SerializedName("session_handle_part")
	private String sessionHandle;
	
	@SerializedName("user_id")
	private int userId;
	
	@SerializedName("server_datetime")
	private String serverDatetime;
	
	@SerializedName("info")
	private String info;
	
	private String dasdasdas;
	
	@SerializedName("Error")
	MobileGpsError error;
	
	public MobileGpsError getError() {
		return error;
	}
	
	public String getSessionHandle() {
		return sessionHandle;
	}
	
	public int getUserId() {
		return userId;
	}
	
	public String getServerDatetime() {
		return serverDatetime;
	}
	
	public String getInfo() {
		return info;
	}
	
	@Override
	public String toString() {
		// Prints every field, with error rendered by its own toString.
		return "SystemAuthorizationResult{" + "sessionHandle='" + sessionHandle + '\'' + ", userId=" + userId + ", serverDatetime='" + serverDatetime + '\'' + ", info='" + info + '\''
				+ ", dasdasdas='" + dasdasdas + '\'' + ", error=" + error + '}';
	}
}
