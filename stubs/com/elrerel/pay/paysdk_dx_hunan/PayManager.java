// Stand-in for the billing SDK (not rebuilt): "appEx" needs nothing, and "pay" always answers unpaid.
package com.elrerel.pay.paysdk_dx_hunan;

public class PayManager {
    public static Object setParams(String method, Object... params) {
        if (method.equals("pay")) {
            return "{\"result\":1,\"desc\":\"unpaid\"}";
        }
        return null;
    }
}
