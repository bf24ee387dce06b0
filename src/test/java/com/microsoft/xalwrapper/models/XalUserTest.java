/*
 * Checks that XalUser.withContent gives value semantics: users built from the same four values are
 * equal and hash alike, a change in the first or the last value breaks equality, and a null for
 * either string throws NullPointerException.
 */
package com.microsoft.xalwrapper.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class XalUserTest {
  @Test
  public void usersWithTheSameContentAreEqual() {
    // 1L << 40 lies beyond int range, so the first value is a long.
    XalUser user = XalUser.withContent(1L << 40, 2, "tag", "web");
    assertEquals(user, XalUser.withContent(1L << 40, 2, "tag", "web"));
    assertEquals(user.hashCode(), XalUser.withContent(1L << 40, 2, "tag", "web").hashCode());
    assertNotEquals(user, XalUser.withContent(1L << 40, 2, "tag", "other"));
    assertNotEquals(user, XalUser.withContent(1L, 2, "tag", "web"));
  }

  @Test
  public void nullStringsAreRefused() {
    assertThrows(NullPointerException.class, () -> XalUser.withContent(1, 2, null, "web"));
    assertThrows(NullPointerException.class, () -> XalUser.withContent(1, 2, "tag", null));
  }
}
