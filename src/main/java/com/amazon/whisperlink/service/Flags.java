/*
 * Defines six Thrift flag constants with values 0, 1, 2, 4, 8 and 16, and maps an int or a
 * constant name back to its constant.
 */
package com.amazon.whisperlink.service;

import org.apache.thrift.TEnum;

import java.io.Serializable;

public class Flags implements TEnum, Serializable {
   public static final Flags EMPTY_FLAGS = new Flags(0);
   public static final Flags REQUIRE_DEVICE_CONN_INFO = new Flags(1);
   public static final Flags REQUIRE_DEVICE = new Flags(2);
   public static final Flags CONNECTABLE_WHILE_SLEEPING = new Flags(4);
   public static final Flags REQUIRE_SYMMETRIC_DISCOVERY = new Flags(8);
   public static final Flags HIGH_BANDWIDTH = new Flags(16);
   private final int value;

   private Flags(int value) {
      this.value = value;
   }

   @Override
   public int getValue() {
      return this.value;
   }

   /**
    * Exact match only: a combined mask such as 3 (1 | 2) or any unlisted number returns null, so
    * callers holding OR-ed bits should test them against getValue instead of looking them up here.
    */
   public static Flags findByValue(int value) {
      switch (value) {
         case 0:
            return EMPTY_FLAGS;
         case 1:
            return REQUIRE_DEVICE_CONN_INFO;
         case 2:
            return REQUIRE_DEVICE;
         case 4:
            return CONNECTABLE_WHILE_SLEEPING;
         case 8:
            return REQUIRE_SYMMETRIC_DISCOVERY;
         case 16:
            return HIGH_BANDWIDTH;
         default:
            return null;
      }
   }

   /**
    * Case-sensitive match on the constant names. A null or unknown name returns null without
    * throwing, since the literal is the receiver of equals.
    */
   public static Flags findByName(String name) {
      if ("EMPTY_FLAGS".equals(name)) {
         return EMPTY_FLAGS;
      } else if ("REQUIRE_DEVICE_CONN_INFO".equals(name)) {
         return REQUIRE_DEVICE_CONN_INFO;
      } else if ("REQUIRE_DEVICE".equals(name)) {
         return REQUIRE_DEVICE;
      } else if ("CONNECTABLE_WHILE_SLEEPING".equals(name)) {
         return CONNECTABLE_WHILE_SLEEPING;
      } else if ("REQUIRE_SYMMETRIC_DISCOVERY".equals(name)) {
         return REQUIRE_SYMMETRIC_DISCOVERY;
      } else {
         return "HIGH_BANDWIDTH".equals(name) ? HIGH_BANDWIDTH : null;
      }
   }
}
