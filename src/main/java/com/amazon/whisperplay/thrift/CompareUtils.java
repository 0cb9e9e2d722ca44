/*
 * Static three-way comparisons for thrift struct fields, one overload per field type, each
 * returning negative, zero or positive. Primitives use the boxed types' compare, strings their
 * natural order, and byte arrays, sets and maps go to TBaseHelper. The Object overload picks a
 * rule at run time: enums by value, lists element by element through this class again, anything
 * else through TBaseHelper. Because of that, nested values such as lists of enums or lists of
 * lists compare recursively.
 */
package com.amazon.whisperplay.thrift;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TEnum;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Orders the fields of thrift structs; {@code compare} and {@code compareTo} are the same. Enums
 * are ordered by value, lists by size then element by element.
 */
public final class CompareUtils {
    private CompareUtils() {
    }

    public static int compare(boolean a, boolean b) {
        return Boolean.compare(a, b);
    }

    public static int compare(byte a, byte b) {
        return Byte.compare(a, b);
    }

    public static int compare(short a, short b) {
        return Short.compare(a, b);
    }

    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }

    public static int compare(long a, long b) {
        return Long.compare(a, b);
    }

    /**
     * Double.compare gives a total order: NaN sorts above every other value and -0.0 below 0.0,
     * unlike the < operator.
     */
    public static int compare(double a, double b) {
        return Double.compare(a, b);
    }

    public static int compare(String a, String b) {
        return a.compareTo(b);
    }

    public static int compare(byte[] a, byte[] b) {
        return TBaseHelper.compareTo(a, b);
    }

    /**
     * Orders by getValue, not by ordinal or name: values 3 and 1 give a positive result.
     */
    public static int compare(TEnum a, TEnum b) {
        return Integer.compare(a.getValue(), b.getValue());
    }

    public static int compare(Comparable a, Comparable b) {
        return a.compareTo(b);
    }

    /**
     * Size decides first, so [9] sorts before [1, 2]. With equal sizes j has an element whenever i
     * does, and the loop stops at the first element pair that differs.
     */
    public static int compare(List a, List b) {
        int result = Integer.compare(a.size(), b.size());
        for (Iterator i = a.iterator(), j = b.iterator(); result == 0 && i.hasNext();) {
            // Raw list elements are typed Object, so each pair goes through compare(Object,
            // Object) and its run-time dispatch.
            result = compare(i.next(), j.next());
        }
        return result;
    }

    public static int compare(Set a, Set b) {
        return TBaseHelper.compareTo(a, b);
    }

    public static int compare(Map a, Map b) {
        return TBaseHelper.compareTo(a, b);
    }

    /**
     * Dispatches on a only and casts b to the same kind, so both arguments must be of the same
     * kind.
     */
    public static int compare(Object a, Object b) {
        if (a instanceof TEnum) {
            return compare((TEnum) a, (TEnum) b);
        }
        if (a instanceof List) {
            return compare((List) a, (List) b);
        }
        return TBaseHelper.compareTo(a, b);
    }

    /**
     * Each compareTo overload calls the compare overload with the same parameter types, so both
     * names give identical results.
     */
    public static int compareTo(boolean a, boolean b) {
        return compare(a, b);
    }

    public static int compareTo(byte a, byte b) {
        return compare(a, b);
    }

    public static int compareTo(short a, short b) {
        return compare(a, b);
    }

    public static int compareTo(int a, int b) {
        return compare(a, b);
    }

    public static int compareTo(long a, long b) {
        return compare(a, b);
    }

    public static int compareTo(double a, double b) {
        return compare(a, b);
    }

    public static int compareTo(String a, String b) {
        return compare(a, b);
    }

    public static int compareTo(byte[] a, byte[] b) {
        return compare(a, b);
    }

    public static int compareTo(TEnum a, TEnum b) {
        return compare(a, b);
    }

    public static int compareTo(Comparable a, Comparable b) {
        return compare(a, b);
    }

    public static int compareTo(List a, List b) {
        return compare(a, b);
    }

    public static int compareTo(Set a, Set b) {
        return compare(a, b);
    }

    public static int compareTo(Map a, Map b) {
        return compare(a, b);
    }

    public static int compareTo(Object a, Object b) {
        return compare(a, b);
    }
}
