/*
 * Stand-in for the integration platform's message array: an ordered list of structs.
 */
package com.dc.eai.data;

import java.util.ArrayList;
import java.util.List;

public class Array {

	private final List<CompositeData> structs = new ArrayList<CompositeData>();

	public void addStruct(CompositeData struct) {
		structs.add(struct);
	}

	public CompositeData getStruct(int index) {
		return structs.get(index);
	}

	public int size() {
		return structs.size();
	}

	public String toString() {
		return structs.toString();
	}
}
