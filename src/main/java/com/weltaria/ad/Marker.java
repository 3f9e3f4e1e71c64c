/*
 * Generic interface with no members; implementing it only tags a type.
 */
package com.weltaria.ad;

public interface Marker<T> {
}
