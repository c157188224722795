package com.applovin.mediation.adapters;

import com.applovin.impl.mediation.MaxErrorImpl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays MAX's side of the adapter: its parameters answer the placement id, and every listener call
 * is recorded by name, with an error's code or an initialization status.
 */
public class MaxRecorder {

    public final List<String> calls = new ArrayList<>();

    /**
     * The placement id is returned for getThirdPartyAdPlacementId and may be null where none is
     * needed.
     */
    public <T> T as(Class<T> type, String placementId) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getThirdPartyAdPlacementId": return placementId;
                // Object methods answer by identity so proxies can be compared or hashed without
                // being recorded as calls.
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                case "toString": return type.getSimpleName();
            }
            // Only the first argument is kept: an error as its code, anything else as its string
            // form.
            Object detail = args == null || args.length == 0 ? null : args[0] instanceof MaxErrorImpl ? ((MaxErrorImpl) args[0]).getCode() : args[0];
            // onUserRewarded is recorded by name alone, so the reward object does not appear in
            // the entry.
            calls.add(detail == null || method.getName().equals("onUserRewarded") ? method.getName() : method.getName() + " " + detail);
            // Every other method returns null, so the proxy only suits methods returning void or a
            // reference; a primitive return would throw.
            return null;
        }));
    }
}
