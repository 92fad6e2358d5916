/*
 * Stand-in for the integration platform's component loader interface: a class that makes a
 * component.
 */
package com.dc.eai.component;

public interface Loader {

	Object load();
}
