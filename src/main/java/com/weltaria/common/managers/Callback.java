/*
 * A generic marker with no methods; T is the result type, such as String.
 */
package com.weltaria.common.managers;

public interface Callback<T> {
}
