/*
 * Holds permission name strings as static constants in a nested permission class, so code can
 * refer to them by field.
 */
package it.sephiroth.horizontalvariablelistview;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="com.obmerex.easycar.permission.JPUSH_MESSAGE";
    }
}
