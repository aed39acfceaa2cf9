// Stand-in for the process component's directives to the builder of process specification models.
package com.ibm.team.process.internal.common.model;

public final class ElementBuilderDirectives {

	/** With Boolean.TRUE, each element keeps where it starts and ends in the text. */
	public static final String COMPUTE_ELEMENT_OFFSETS = "computeElementOffsets"; //$NON-NLS-1$

	private ElementBuilderDirectives() {
	}
}
