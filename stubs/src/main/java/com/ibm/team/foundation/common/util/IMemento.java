// Stand-in for the foundation's memento: an element of saved settings with string attributes and child mementos.
package com.ibm.team.foundation.common.util;

public interface IMemento {

	/** The element's name. */
	String getType();

	IMemento[] getChildren();

	/** The attribute's value, or null. */
	String getString(String key);

	void putString(String key, String value);
}
