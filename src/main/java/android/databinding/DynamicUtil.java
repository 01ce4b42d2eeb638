/*
 * Unboxing a null Boolean or Integer directly would throw NullPointerException, so each overload
 * checks for null first and returns the primitive default.
 */
package android.databinding;

/**
 * What the data binding compiler generates per app: unboxing of bound values, null as false or 0.
 */
public class DynamicUtil {
    public static boolean safeUnbox(Boolean value) {
        return value == null ? false : value;
    }

    public static int safeUnbox(Integer value) {
        return value == null ? 0 : value;
    }
}
