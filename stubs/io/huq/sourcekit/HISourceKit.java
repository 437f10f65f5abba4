// Stand-in for the HISourceKit data-collection SDK: one instance that records (or not) under an API key,
// keeping the IAB consent string it was given.
package io.huq.sourcekit;

public final class HISourceKit {
    private static HISourceKit instance;

    private String apiKey;
    private String iabString;
    private boolean started;

    private HISourceKit() {
    }

    public static synchronized HISourceKit getInstance() {
        if (instance == null) {
            instance = new HISourceKit();
        }
        return instance;
    }

    public synchronized void start(String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("API key missing");
        }
        this.apiKey = apiKey;
        started = true;
    }

    public synchronized void stop() {
        started = false;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized String getApiKey() {
        return apiKey;
    }

    public synchronized void setIabString(String iabString) {
        this.iabString = iabString;
    }

    public synchronized String getIabString() {
        return iabString;
    }
}
