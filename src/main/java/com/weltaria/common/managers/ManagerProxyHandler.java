/*
 * Invocation handler that forwards each proxy call to one fixed target object by reflection.
 */
package com.weltaria.common.managers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ManagerProxyHandler implements InvocationHandler {
    private Object target;

    public ManagerProxyHandler(Object target) {
        this.target = target;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        // Exceptions thrown by the target are unwrapped, so callers get the original.
        try {
            // The Method comes from the proxied interface, so target must implement it; otherwise
            // Method.invoke throws IllegalArgumentException, which is not unwrapped.
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
