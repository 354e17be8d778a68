package pl.valremex.mobilegpslite.request.model;

import com.google.gson.annotations.SerializedName;

/**
 * Fault returned by the server inside the error body
 */
public class MobileGpsError {
	
	@SerializedName("faultcode")
	private String faultCode;
	
	@SerializedName("faultstring")
	private String faultString;
	
	public String getFaultCode() {
		return faultCode;
	}
	
	public String getFaultString() {
		return faultString;
	}
	
	@Override
	public String toString() {
		return "MobileGpsError{" + "faultCode='" + faultCode + '\'' + ", faultString='" + faultString + '\'' + '}';
	}
}
