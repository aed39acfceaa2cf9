/*
 * Reads a plan check from its node and builds its problem descriptions from the node's problem
 * children.
 */
package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.apt.internal.common.process.INode;

import java.util.List;
import java.util.Locale;

/**
 * <code>&lt;planCheck id name implementation&gt;</code> with parameters and
 * <code>&lt;problem id shortName severity/&gt;</code> children; the severity is a
 * {@link IProblemDescription.Severity} name (any case), WARNING when missing.
 */
public class PlanCheckDescription extends StaticConfigurationElement implements IPlanCheckDescription
{
	public PlanCheckDescription(INode node)
	{
		super(node);
	}

	public IProblemDescription[] getProblemDefinitions()
	{
		// Builds a new array on every call, with one description per problem child in document
		// order; each description reads its node's attributes when asked, not up front.
		List<INode> problems = children("problem"); //$NON-NLS-1$
		IProblemDescription[] result = new IProblemDescription[problems.size()];
		for (int i = 0; i < result.length; i++) {
			final INode problem = problems.get(i);
			result[i] = new IProblemDescription() {
				public String getId()
				{
					return problem.getAttribute("id"); //$NON-NLS-1$
				}

				public String getShortName()
				{
					return problem.getAttribute("shortName"); //$NON-NLS-1$
				}

				public Severity getSeverity()
				{
					String severity = problem.getAttribute("severity"); //$NON-NLS-1$
					// A missing or empty severity gives WARNING, and "error" gives ERROR through
					// English upper-casing. A name that is no Severity makes valueOf throw
					// IllegalArgumentException, but only when getSeverity is called.
					return severity == null || severity.isEmpty() ? Severity.WARNING : Severity.valueOf(severity.toUpperCase(Locale.ENGLISH));
				}
			};
		}
		return result;
	}
}
