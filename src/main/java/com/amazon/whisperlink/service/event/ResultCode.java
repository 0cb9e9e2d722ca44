/*
 * Defines a fixed set of five result codes numbered 0 to 4, each a constant instance holding its
 * integer. The private constructor means new codes can only be declared here. findByValue and
 * findByName map wire integers and names back to these constants.
 */
package com.amazon.whisperlink.service.event;

import org.apache.thrift.TEnum;

import java.io.Serializable;

public class
ResultCode implements TEnum, Serializable {
  
  public static final ResultCode SUCCESSFUL = new ResultCode(0);
  public static final ResultCode UNSUCCESSFUL = new ResultCode(1);
  public static final ResultCode UNSUCCESSFUL_INVALID_PARAMS = new ResultCode(2);
  public static final ResultCode UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED = new ResultCode(3);
  public static final ResultCode UNSUCCESSFUL_PROPERTIES_NOT_REGISTERED = new ResultCode(4);
  
  private final int value;
  
  private ResultCode(int value) {
    this.value = value;
  }
  
  /**
   * Numbers outside 0 to 4 give null rather than an exception; for example 3 gives
   * UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED.
   */
  public static ResultCode findByValue(int val) {
    switch (val) {
      case 0:
        return SUCCESSFUL;
      case 1:
        return UNSUCCESSFUL;
      case 2:
        return UNSUCCESSFUL_INVALID_PARAMS;
      case 3:
        return UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED;
      case 4:
        return UNSUCCESSFUL_PROPERTIES_NOT_REGISTERED;
      default:
        return null;
    }
  }
  
  /**
   * Matching is exact and case-sensitive. A null or unknown name gives null.
   */
  public static ResultCode findByName(String name) {
    if ("SUCCESSFUL".equals(name)) {
      return SUCCESSFUL;
    }
    if ("UNSUCCESSFUL".equals(name)) {
      return UNSUCCESSFUL;
    }
    if ("UNSUCCESSFUL_INVALID_PARAMS".equals(name)) {
      return UNSUCCESSFUL_INVALID_PARAMS;
    }
    if ("UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED".equals(name)) {
      return UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED;
    }
    if ("UNSUCCESSFUL_PROPERTIES_NOT_REGISTERED".equals(name)) {
      return UNSUCCESSFUL_PROPERTIES_NOT_REGISTERED;
    }
    return null;
  }
  
  @Override
  public int getValue() {
    return value;
  }
  
}
