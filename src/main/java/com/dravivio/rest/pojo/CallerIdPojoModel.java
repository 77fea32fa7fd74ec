package com.dravivio.rest.pojo;

import com.dravivio.callerId.model.CallerId;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the contact search answer: the caller ids the server knows for the number, best first.
 */
public class CallerIdPojoModel {
    /**
     * Gson leaves this null when the key is absent from the body.
     */
    @SerializedName("callerIds")
    private CallerId[] callerIds;

    /** Null or empty when the number is unknown. */
    public CallerId[] getCallerIds() {
        return callerIds;
    }
}
