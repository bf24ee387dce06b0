/*
 * Stores an immutable user record of four values fixed at construction and gives it value
 * semantics, so two users are equal when id, age group, gamertag and web account id all match.
 */
package com.microsoft.xalwrapper.models;

import androidx.annotation.NonNull;

final class AutoValue_XalUser extends XalUser {

  private final long xuid;

  private final int ageGroup;

  private final String gamertag;

  private final String webAccountId;

  AutoValue_XalUser(
      long xuid,
      int ageGroup,
      String gamertag,
      String webAccountId) {
    this.xuid = xuid;
    this.ageGroup = ageGroup;
    // Both strings are checked here, so a missing value fails at construction with a
    // NullPointerException naming the field, and equals and hashCode can call the strings' methods
    // without guards.
    if (gamertag == null) {
      throw new NullPointerException("Null gamertag");
    }
    this.gamertag = gamertag;
    if (webAccountId == null) {
      throw new NullPointerException("Null webAccountId");
    }
    this.webAccountId = webAccountId;
  }

  @Override
  public long xuid() {
    return xuid;
  }

  @Override
  public int ageGroup() {
    return ageGroup;
  }

  @Override
  @NonNull
  public String gamertag() {
    return gamertag;
  }

  @Override
  @NonNull
  public String webAccountId() {
    return webAccountId;
  }

  @Override
  public String toString() {
    return "XalUser{"
        + "xuid=" + xuid + ", "
        + "ageGroup=" + ageGroup + ", "
        + "gamertag=" + gamertag + ", "
        + "webAccountId=" + webAccountId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof XalUser) {
      XalUser that = (XalUser) o;
      return (this.xuid == that.xuid())
           && (this.ageGroup == that.ageGroup())
           && (this.gamertag.equals(that.gamertag()))
           && (this.webAccountId.equals(that.webAccountId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Folds the 64-bit xuid into an int by XORing its high and low 32 bits; each field is then
    // mixed in by multiplying by 1000003 and XORing, so users equal under equals hash alike.
    h ^= (int) ((xuid >>> 32) ^ xuid);
    h *= 1000003;
    h ^= ageGroup;
    h *= 1000003;
    h ^= gamertag.hashCode();
    h *= 1000003;
    h ^= webAccountId.hashCode();
    return h;
  }

}
