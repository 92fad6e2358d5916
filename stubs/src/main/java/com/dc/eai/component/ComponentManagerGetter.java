/*
 * Stand-in for the integration platform's access to its one component manager.
 */
package com.dc.eai.component;

public class ComponentManagerGetter {

	private static ComponentManager manager;

	public static synchronized ComponentManager getManager() {
		if (manager == null) {
			manager = new ComponentManager();
		}
		return manager;
	}
}
