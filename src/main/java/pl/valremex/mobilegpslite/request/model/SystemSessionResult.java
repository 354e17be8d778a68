/*
 * Gson model for the session response; only "user_id" is read, and userId stays 0 when that key is
 * absent.
 */
package pl.valremex.mobilegpslite.request.model;

import com.google.gson.annotations.SerializedName;

/**
 * Result of session request
 */
public class SystemSessionResult {
	@SerializedName("user_id")
	private int userId;
	
	public int getUserId() {
		return userId;
	}
	
	@Override
	public String toString() {
		return "SystemSessionResult{" + "userId=" + userId + '}';
	}
}
