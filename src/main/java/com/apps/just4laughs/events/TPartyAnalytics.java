package com.apps.just4laughs.events;

/**
 * The same events as AppEventAnalytics, sent as the third-party tracker's.
 */
public class TPartyAnalytics extends AppEventAnalytics {
    private static TPartyAnalytics instance;

    private TPartyAnalytics() {
        super("third_party");
    }

    public static TPartyAnalytics getInstance() {
        if (instance == null) {
            instance = new TPartyAnalytics();
        }
        return instance;
    }
}
