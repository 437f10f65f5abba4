package com.vodafone.netperform.data;

/**
 * A data request that has been started; its result goes to the listener given with it.
 */
public interface DataRequest {
    /** Stops the request: its listener gets no result. */
    void cancel();
}
