// Stand-in for StravaZpot's ActivityType (com.sweetzpot.stravazpot, served only by JitPack): the
// Strava activity kinds the upload names, each printing as the API's "activity_type" value.
package com.sweetzpot.stravazpot.activity.model;

public enum ActivityType {
    RIDE("ride"),
    RUN("run"),
    WALK("walk"),
    HIKE("hike");

    private final String apiName;

    ActivityType(String apiName) {
        this.apiName = apiName;
    }

    @Override
    public String toString() {
        return apiName;
    }
}
