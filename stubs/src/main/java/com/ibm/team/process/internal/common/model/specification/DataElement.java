// Stand-in for the process component's data element of a project configuration.
package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.internal.common.model.AbstractElement;

import java.util.ArrayList;
import java.util.List;

public class DataElement extends AbstractElement {

	/** The configuration-data elements, in the order of the text. */
	public ConfigurationDataElement[] getConfigurationData() {
		List<ConfigurationDataElement> result = new ArrayList<ConfigurationDataElement>();
		for (AbstractElement child : fChildren) {
			if (child instanceof ConfigurationDataElement) {
				result.add((ConfigurationDataElement) child);
			}
		}
		return result.toArray(new ConfigurationDataElement[result.size()]);
	}
}
