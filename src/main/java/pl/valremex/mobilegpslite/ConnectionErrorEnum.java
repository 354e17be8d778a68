/*
 * Lists the two connection failures; the error screen chooses its text and recovery path from
 * these.
 */
package pl.valremex.mobilegpslite;

public enum ConnectionErrorEnum
{
    ERROR_NO_ROUTE,
    ERROR_NO_INTERNET
}
