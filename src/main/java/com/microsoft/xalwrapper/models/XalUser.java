/*
 * Defines the XalUser value type as abstract accessors; withContent builds instances by passing
 * its four values to AutoValue_XalUser, whose constructor throws NullPointerException for a null
 * gamertag or webAccountId.
 */
package com.microsoft.xalwrapper.models;

import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class XalUser {


     public static XalUser withContent(long xuid, int ageGroup,@NonNull String gamertag,@NonNull String webAccountId) {
        return new AutoValue_XalUser(xuid, ageGroup, gamertag, webAccountId);
    }

    public abstract long xuid();

    public abstract int ageGroup();

    @NonNull
    public abstract String gamertag();

    @NonNull
    public abstract String webAccountId();

}
