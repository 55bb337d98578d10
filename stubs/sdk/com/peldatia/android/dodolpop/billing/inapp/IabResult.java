// Stand-in for the store's in-app billing helper classes (billing service: not rebuilt here).
package com.peldatia.android.dodolpop.billing.inapp;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return mMessage;
    }
}
