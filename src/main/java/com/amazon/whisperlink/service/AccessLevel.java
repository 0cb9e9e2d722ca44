/*
 * Thrift enum type with a fixed set of named access levels, each holding an integer wire value.
 * findByValue and findByName map a value or name back to its constant and return null for anything
 * unknown.
 */
package com.amazon.whisperlink.service;

import org.apache.thrift.TEnum;

import java.io.Serializable;

public class AccessLevel implements TEnum, Serializable {
  /**
   * The values are 0, 1, 2 and then powers of two from 8 to 128; the gap between 2 and 8 matches
   * findByValue.
   */
  public static final AccessLevel ALL = new AccessLevel(0);
  public static final AccessLevel HIDDEN = new AccessLevel(1);
  public static final AccessLevel LOCAL = new AccessLevel(2);
  public static final AccessLevel GUEST = new AccessLevel(8);
  public static final AccessLevel FAMILY = new AccessLevel(16);
  public static final AccessLevel ACCOUNT = new AccessLevel(32);
  public static final AccessLevel AMAZON = new AccessLevel(64);
  public static final AccessLevel APPLICATION = new AccessLevel(128);
  private final int value;

  private AccessLevel(int value) {
    this.value = value;
  }

  /**
   * Maps a wire value to its constant; any value not listed, such as 4, returns null.
   */
  public static AccessLevel findByValue(int value) {
    switch (value) {
      case 0:
        return ALL;
      case 1:
        return HIDDEN;
      case 2:
        return LOCAL;
      case 8:
        return GUEST;
      case 16:
        return FAMILY;
      case 32:
        return ACCOUNT;
      case 64:
        return AMAZON;
      case 128:
        return APPLICATION;
      default:
        return null;
    }
  }

  /**
   * Exact, case-sensitive match on the constant's name; a null, lower-case or unknown name returns
   * null.
   */
  public static AccessLevel findByName(String name) {
    if ("ALL".equals(name)) {
      return ALL;
    } else if ("HIDDEN".equals(name)) {
      return HIDDEN;
    } else if ("LOCAL".equals(name)) {
      return LOCAL;
    } else if ("GUEST".equals(name)) {
      return GUEST;
    } else if ("FAMILY".equals(name)) {
      return FAMILY;
    } else if ("ACCOUNT".equals(name)) {
      return ACCOUNT;
    } else if ("AMAZON".equals(name)) {
      return AMAZON;
    } else {
      return "APPLICATION".equals(name) ? APPLICATION : null;
    }
  }

  @Override
  public int getValue() {
    return this.value;
  }
}
