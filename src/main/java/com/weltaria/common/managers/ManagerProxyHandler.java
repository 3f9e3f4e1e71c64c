package com.weltaria.common.managers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Passes every proxied call straight to the wrapped implementation.
 */
public class ManagerProxyHandler implements InvocationHandler {
    private Object target;

    public ManagerProxyHandler(Object target) {
        this.target = target;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        // Exceptions thrown by the target arrive wrapped in InvocationTargetException and are not
        // unwrapped here.
        return method.invoke(target, args);
    }
}
