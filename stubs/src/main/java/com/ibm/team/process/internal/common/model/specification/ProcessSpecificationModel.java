// Stand-in for the process component's model of a process specification, built from its XML text.
package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.ModelGenerator;

public class ProcessSpecificationModel {

	private AbstractElement fRoot;

	/** The generator that builds the model's elements; subclasses set its directives. */
	protected ModelGenerator createModelGenerator() {
		return new ModelGenerator(this);
	}

	/** Builds the model from the text; text that is not well-formed gives an empty model. */
	public void initialize(String xml) {
		try {
			fRoot = createModelGenerator().generate(xml);
		} catch (IllegalArgumentException e) {
			fRoot = null;
		}
	}

	/** The project-configuration element under the root, or null. */
	public ProjectConfigurationElement getProjectConfiguration() {
		if (fRoot != null) {
			for (Object child : fRoot.getChildren()) {
				if (child instanceof ProjectConfigurationElement) {
					return (ProjectConfigurationElement) child;
				}
			}
		}
		return null;
	}
}
