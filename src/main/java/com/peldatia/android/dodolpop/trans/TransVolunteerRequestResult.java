/*
 * Possible outcomes of a volunteer request; the dialog listener maps each one to a message.
 */
package com.peldatia.android.dodolpop.trans;

public enum TransVolunteerRequestResult {
    RESULT_UNKNOWN,
    RESULT_SUCCESS,
    RESULT_PREPARATION_FAIL,
    RESULT_NULL_LOCALE,
    RESULT_UNSUPPORTED_LOCALE,
    RESULT_NULL_EMAIL,
    RESULT_INVALID_EMAIL,
    RESULT_CONNECTION_FAIL
}
