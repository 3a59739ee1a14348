/*
 * Keeps permission name strings as constants so code can refer to them instead of repeating the
 * literals.
 */
package com.alipay.android.app.sdk;

public final class Manifest { 
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
		public static final String JPUSH_MESSAGE="com.obmerex.easycar.permission.JPUSH_MESSAGE";
    }
}
