/*
 * A mutable pair of ints with public fields, both starting at zero.
 */
package com.weltaria.api.utils;

/**
 * 成对的数字
 */
public class IntPair {
	public int first = 0;
	public int second = 0;

	public IntPair() {

	}

}
