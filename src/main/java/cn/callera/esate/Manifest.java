/*
 * Holds the push-message permission name as a string constant.
 */
package cn.callera.esate;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="cn.callera.esate.permission.JPUSH_MESSAGE";
    }
}
