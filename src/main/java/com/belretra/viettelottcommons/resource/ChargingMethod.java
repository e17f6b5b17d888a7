package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The top-up methods the wallet offers; processData indexes them by method name.
 */
public class ChargingMethod {

    public ArrayList<WalletTopupMethod> data = null;
    public transient HashMap<String, WalletTopupMethod> methods = new HashMap<>();

    public void processData() {
        methods = new HashMap<>();
        if (data != null) {
            for (WalletTopupMethod method : data) {
                methods.put(method.getMethod(), method);
            }
        }
    }

    /**
     * The method named "phone" or "scard", or null when the wallet doesn't offer it.
     */
    public WalletTopupMethod getMethod(String name) {
        return methods == null ? null : methods.get(name);
    }
}
