/*
 * Static helpers that join strings by appending pieces to a StringBuilder or by concatenation,
 * plus one that reports an error while returning a RemoteException and one that reads a binder
 * interface from a Parcel. The append* and *ToString methods write into a builder the caller owns,
 * so its earlier content stays; the concat* and builder* methods start from a new builder.
 */
package app.util;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;

import lib.binder.BinderInterface;
import lib.util.ErrorReporter;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {
    /**
     * Plain int addition, so a total beyond Integer.MAX_VALUE wraps to a negative value.
     */
    public static int sum(int first, int second, int third, int fourth) {
        return first + second + third + fourth;
    }

    /**
     * The error goes to ErrorReporter first; the returned RemoteException carries neither the
     * message nor the throwable, so code that throws it loses those details.
     */
    public static RemoteException remoteException(String message, Throwable throwable) {
        ErrorReporter.report(message, throwable);
        return new RemoteException();
    }

    /**
     * Returns the builder's whole content: a builder already holding "a" plus "b", "c", "d" gives
     * "abcd", and the builder keeps that text for later appends.
     */
    public static String appendThreeToString(StringBuilder sb, String first, String second, String third) {
        sb.append(first);
        sb.append(second);
        sb.append(third);
        return sb.toString();
    }

    public static String appendFourToString(StringBuilder sb, String first, String second, String third, String fourth) {
        sb.append(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
        return sb.toString();
    }

    public static String appendPositionToString(XmlPullParser parser, StringBuilder sb, String suffix) {
        sb.append(parser.getPositionDescription());
        sb.append(suffix);
        return sb.toString();
    }

    public static StringBuilder builderWithTwoInts(int capacity, String first, int firstValue, String second, int secondValue) {
        return new StringBuilder(capacity).append(first).append(firstValue).append(second).append(secondValue);
    }

    public static StringBuilder newBuilder(String str) {
        return new StringBuilder().append(str);
    }

    public static void appendLong(StringBuilder sb, String prefix, long value, String suffix) {
        sb.append(prefix);
        sb.append(value);
        sb.append(suffix);
    }

    public static void appendFour(StringBuilder sb, String first, String second, String third, String fourth) {
        sb.append(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
    }

    /**
     * The parcel is recycled right after the binder is read, so the caller must not touch the
     * parcel afterwards.
     */
    public static BinderInterface readBinderInterface(Parcel parcel) {
        BinderInterface result = BinderInterface.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return result;
    }

    /**
     * The capacity only sizes the initial buffer; it never changes the resulting text.
     */
    public static String concatInt(int capacity, String prefix, int value) {
        return new StringBuilder(capacity).append(prefix).append(value).toString();
    }

    public static String concatTwoInts(int capacity, String first, int firstValue, String second, int secondValue) {
        return new StringBuilder(capacity).append(first).append(firstValue).append(second).append(secondValue).toString();
    }

    public static String concatLong(int capacity, String prefix, long value, String suffix) {
        return new StringBuilder(capacity).append(prefix).append(value).append(suffix).toString();
    }

    /**
     * A null fragment is rendered as "null" by string concatenation.
     */
    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    public static String appendTwoToString(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }
}
