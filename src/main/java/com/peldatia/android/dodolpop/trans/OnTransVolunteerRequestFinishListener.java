/*
 * Receives the outcome of a translation volunteer request, once per attempt.
 */
package com.peldatia.android.dodolpop.trans;

public interface OnTransVolunteerRequestFinishListener {

    void onTransVolunteerRequestFinish(TransVolunteerRequestResult result);
}
