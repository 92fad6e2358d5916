/*
 * Stand-in for the integration platform's message object: named fields, structs and arrays,
 * kept in insertion order.
 */
package com.dc.eai.data;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompositeData {

	private final Map<String, Object> entries = new LinkedHashMap<String, Object>();

	public void addField(String name, Field field) {
		entries.put(name, field);
	}

	public void addStruct(String name, CompositeData struct) {
		entries.put(name, struct);
	}

	public void addArray(String name, Array array) {
		entries.put(name, array);
	}

	/** The field of that name, or null when the name is missing or holds no field. */
	public Field getField(String name) {
		Object obj = entries.get(name);
		return obj instanceof Field ? (Field) obj : null;
	}

	/** The struct of that name, or null when the name is missing or holds no struct. */
	public CompositeData getStruct(String name) {
		Object obj = entries.get(name);
		return obj instanceof CompositeData ? (CompositeData) obj : null;
	}

	public Object getObject(String name) {
		return entries.get(name);
	}

	public Object removeObject(String name) {
		return entries.remove(name);
	}

	public boolean contains(String name) {
		return entries.containsKey(name);
	}

	/** Iterates over the entry names. */
	public Iterator<String> iterator() {
		return entries.keySet().iterator();
	}

	public int size() {
		return entries.size();
	}

	public String toString() {
		return entries.toString();
	}
}
