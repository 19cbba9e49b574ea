/*
 * A mutable pair of public strings, both set by the constructor.
 */
package com.bravetec.camv.ui.push.alarm;

public class StringPair {

	public String first = "";
	public String second = "";

	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}
}
