/*
 * Builds a plan mode from a planmode node, taken either from the configuration or from a shared
 * plan mode's memento. The constructor resolves every definition id through a Resolver at once and
 * keeps the resolved elements, so a missing or unknown reference makes construction fail with a
 * TeamRepositoryException. Colors, column widths and the progress mode are read from the node
 * later, on demand. create() runs the shared plan mode path: it parses the memento, finds the
 * element, resolves ids through the planning service and reports the outcome instead of throwing.
 */
package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.apt.internal.common.IPlanningCommon;
import com.ibm.team.apt.internal.common.ProgressMode;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription.ConfigurationElementCreationReport;
import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory.Resolver;
import com.ibm.team.apt.internal.common.process.ConfigurationNode;
import com.ibm.team.apt.internal.common.process.INode;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore.IPlanningProcessStore;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A plan mode, configured or shared. Its element (the same in the process configuration and in a
 * shared plan mode's memento):
 * 
 * <pre>
 * &lt;planmode id name progressmode="ESTIMATES|COMPLEXITY|NONE"&gt;
 *   &lt;viewmode definition="view mode id"&gt;&lt;parameter key value/&gt;...&lt;/viewmode&gt;
 *   &lt;groupmode definition="group mode id"/&gt;
 *   &lt;sortmode definition="sort mode id"/&gt;
 *   &lt;filter definition="filter id"/&gt;...
 *   &lt;column definition="attribute id" width&gt;&lt;parameter key value/&gt;...&lt;/column&gt;...
 *   &lt;color label expression value enabled priority/&gt;...
 *   &lt;check definition="attribute id"/&gt;...
 * &lt;/planmode&gt;
 * </pre>
 * 
 * The view, group and sort modes are required; every element referred to must exist. The
 * parameters given with the view mode are put over the view mode's own.
 */
public class PlanModeDescription extends ConfigurationElement implements IPlanModeDescription
{
	public static final String ELEMENT = "planmode"; //$NON-NLS-1$

	/**
	 * The plugin id that error statuses from create() carry.
	 */
	private static final String PLUGIN_ID = "com.ibm.team.apt.common"; //$NON-NLS-1$
	/**
	 * The attribute each child element uses to name the element it refers to.
	 */
	private static final String DEFINITION = "definition"; //$NON-NLS-1$

	private final IViewModeDescription fViewMode;
	private final IGroupModeDescription fGroupMode;
	private final ISortModeDescription fSortMode;
	private final IFilterDescription[] fFilters;
	private final IColumnDescriptor[] fColumns;
	private final IColorizeDescription[] fColors;
	private final IAttributeDefinitionDescriptor[] fPlanChecks;

	public PlanModeDescription(INode node, Resolver resolver) throws TeamRepositoryException
	{
		super(node);
		// Only the first viewmode child counts and further ones are ignored; the same holds for
		// groupmode and sortmode through first().
		INode view = first("viewmode"); //$NON-NLS-1$
		// A missing viewmode element passes a null id, which makes resolve throw, so view is never
		// null after this line.
		fViewMode = resolve(resolver, IViewModeDescription.class, view != null ? view.getAttribute(DEFINITION) : null, "view mode"); //$NON-NLS-1$
		// parameters(view) depends on the resolve above having proven view non-null. Each given
		// parameter overwrites the first one with its key on the resolved view mode, or is
		// appended if there is none. For example, view mode [a=1, b=2] with given [b=3, c=4] ends
		// as [a=1, b=3, c=4].
		for (IParameter parameter : parameters(view)) {
			// Written back one parameter at a time, so each step starts from the result of the
			// step before; the change lands on the very object the resolver returned.
			fViewMode.setParameters(IParameter.FACTORY.appendOrOverwrite(fViewMode.getParameters(), parameter));
		}
		// definition() turns a missing element into a null id, so a planmode without groupmode or
		// sortmode fails with the "names no" message.
		fGroupMode = resolve(resolver, IGroupModeDescription.class, definition(first("groupmode")), "group mode"); //$NON-NLS-1$ //$NON-NLS-2$
		fSortMode = resolve(resolver, ISortModeDescription.class, definition(first("sortmode")), "sort mode"); //$NON-NLS-1$ //$NON-NLS-2$
		// Filters, columns and checks keep document order; having none of a kind is allowed and
		// gives an empty array.
		List<INode> filters = children("filter"); //$NON-NLS-1$
		fFilters = new IFilterDescription[filters.size()];
		for (int i = 0; i < fFilters.length; i++) {
			fFilters[i] = resolve(resolver, IFilterDescription.class, definition(filters.get(i)), "filter"); //$NON-NLS-1$
		}
		List<INode> columns = children("column"); //$NON-NLS-1$
		fColumns = new IColumnDescriptor[columns.size()];
		for (int i = 0; i < fColumns.length; i++) {
			// The attribute is resolved before the column is built, so an unknown attribute id
			// fails construction here.
			fColumns[i] = column(columns.get(i), resolve(resolver, IAttributeDefinitionDescriptor.class, definition(columns.get(i)), "attribute")); //$NON-NLS-1$
		}
		List<INode> colors = children("color"); //$NON-NLS-1$
		fColors = new IColorizeDescription[colors.size()];
		for (int i = 0; i < fColors.length; i++) {
			// Colors refer to no other element, so nothing is resolved and nothing fails here; a
			// bad priority number shows up only when getPriority is called.
			fColors[i] = color(colors.get(i));
		}
		List<INode> checks = children("check"); //$NON-NLS-1$
		fPlanChecks = new IAttributeDefinitionDescriptor[checks.size()];
		for (int i = 0; i < fPlanChecks.length; i++) {
			// Check attributes are resolved the same way as column attributes, so an unknown id
			// fails construction.
			fPlanChecks[i] = resolve(resolver, IAttributeDefinitionDescriptor.class, definition(checks.get(i)), "attribute"); //$NON-NLS-1$
		}
	}

	/**
	 * See {@link IPlanModeDescription.Factory#create2}: the first <code>planmode</code> element of
	 * the memento, this one or one below it.
	 */
	static ConfigurationElementCreationReport<IPlanModeDescription> create(ISharedPlanMode sharedPlanMode, final IPlanningCommon planningCommon,
			final IPlanningProcessStore process, final IProgressMonitor monitor)
	{
		try {
			// A null description is handled like one that lacks the element.
			String description = sharedPlanMode.getDescription();
			// Parsing and searching happen only for a non-null description; both a null
			// description and one without a planmode element lead to the exception below.
			INode node = description != null ? ConfigurationNode.find(ConfigurationNode.parse(description), ELEMENT) : null;
			if (node == null) {
				// Thrown so that it reaches the catch below and is reported the same way as a
				// failure to resolve a reference.
				throw new TeamRepositoryException("The shared plan mode has no " + ELEMENT + " element."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Each id the constructor resolves becomes one findConfigurationElement2 call with
			// this process and monitor, so the mode is resolved against that process's
			// configuration.
			Resolver resolver = new Resolver() {
				public <T> T find(Class<T> type, String id) throws TeamRepositoryException
				{
					return planningCommon.findConfigurationElement2(type, id, process, monitor);
				}
			};
			// This OK path is the only one on which the report has a non-null result.
			return new ConfigurationElementCreationReport<IPlanModeDescription>(Status.OK_STATUS, new PlanModeDescription(node, resolver), sharedPlanMode);
		} catch (TeamRepositoryException e) {
			// Only TeamRepositoryException is caught. Its message becomes the status message and
			// the exception becomes the cause, while the result is null.
			return new ConfigurationElementCreationReport<IPlanModeDescription>(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e), null, sharedPlanMode);
		}
	}

	private INode first(String name)
	{
		List<INode> children = children(name);
		// Returns null when there is no such child, which definition() and resolve() turn into a
		// missing-reference error.
		return children.isEmpty() ? null : children.get(0);
	}

	private static String definition(INode node)
	{
		return node != null ? node.getAttribute(DEFINITION) : null;
	}

	private static IColumnDescriptor column(final INode node, final IAttributeDefinitionDescriptor attribute)
	{
		// Read once when the column is built, so getParameter returns the same array each time.
		final IParameter[] parameters = parameters(node);
		return new IColumnDescriptor() {
			public int getWidth()
			{
				// Read from the node on each call; the width is 0 when the attribute is missing or
				// empty.
				return intAttribute(node, "width", 0); //$NON-NLS-1$
			}

			public IAttributeDefinitionDescriptor getAttribute()
			{
				return attribute;
			}

			public IParameter[] getParameter()
			{
				return parameters;
			}
		};
	}

	private static IColorizeDescription color(final INode node)
	{
		return new IColorizeDescription() {
			public String getLabel()
			{
				return node.getAttribute("label"); //$NON-NLS-1$
			}

			public String getExpression()
			{
				return node.getAttribute("expression"); //$NON-NLS-1$
			}

			public String getValue()
			{
				return node.getAttribute("value"); //$NON-NLS-1$
			}

			public boolean isEnabled()
			{
				// Enabled unless the attribute is exactly "false"; a missing value, "FALSE" or any
				// other text counts as enabled, unlike booleanAttribute, which falls back to
				// false.
				return !"false".equals(node.getAttribute("enabled")); //$NON-NLS-1$ //$NON-NLS-2$
			}

			public int getPriority()
			{
				// Read on each call; the priority is 0 when the attribute is missing or empty.
				return intAttribute(node, "priority", 0); //$NON-NLS-1$
			}
		};
	}

	public IViewModeDescription getViewMode()
	{
		return fViewMode;
	}

	public IGroupModeDescription getGroupMode()
	{
		return fGroupMode;
	}

	public ISortModeDescription getSortMode()
	{
		return fSortMode;
	}

	/**
	 * The attribute <code>progressmode</code>, ESTIMATES when missing.
	 */
	public ProgressMode getProgressMode()
	{
		String mode = attribute("progressmode"); //$NON-NLS-1$
		// Read on each call; "complexity" gives COMPLEXITY through English upper-casing. A name
		// that is no ProgressMode makes valueOf throw IllegalArgumentException at this call, not
		// at construction.
		return mode == null || mode.isEmpty() ? ProgressMode.ESTIMATES : ProgressMode.valueOf(mode.toUpperCase(Locale.ENGLISH));
	}

	public IFilterDescription[] getFilters()
	{
		// Returns the array itself, so a change made by a caller shows up in this mode, as it does
		// for the column, color and check arrays.
		return fFilters;
	}

	public IColumnDescriptor[] getColumns()
	{
		return fColumns;
	}

	public IColorizeDescription[] getColors()
	{
		return fColors;
	}

	public IAttributeDefinitionDescriptor[] getPlanChecks()
	{
		return fPlanChecks;
	}
}
