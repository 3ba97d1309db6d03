/*
 * Numeric error codes shared across the plugin. ZHLoginActivity compares sessionInvalidCode with
 * the int errorCode extra to decide whether to switch accounts. unknownErrorCode is an int; the
 * others are shorts.
 */
package com.privilin.loginplugin.errors;

public final class ErrorCodes {
    public static short sessionInvalidCode = 1003;
    public static short networkErrorCode = 104;
    public static short serverErrorCode = 105;
    public static short orderErrorCode = 106;
    public static short timeoutCode = 107;
    public static short accountLockedCode = 108;
    public static short paymentErrorCode = 201;
    public static short notInitializedCode = 110;
    public static int unknownErrorCode = -9999;
}
