// Stand-in for the in-app billing sample helper's IabResult (Google Play billing is not reachable here).
package com.LorreLio.potobase.utils.in_app_billing.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * The text comes back unchanged; the sample helper appends the response description.
     */
    public String getMessage() {
        return message;
    }
}
