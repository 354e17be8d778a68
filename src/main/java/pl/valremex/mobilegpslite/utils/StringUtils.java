package pl.valremex.mobilegpslite.utils;

public class StringUtils {
	
	/**
	 * Returns the text with its first letter in upper case.
	 *
	 * @param str Text to capitalize
	 * @return The capitalized text, or the text itself when it is null or empty
	 */
	public static String capitalize(String str) {
		if (str == null || str.isEmpty()) {
			return str;
		}
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);
	}
}
