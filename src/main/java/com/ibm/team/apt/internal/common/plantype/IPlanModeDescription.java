/*
 * Declares a plan mode: the view, group and sort modes, filters, columns, colors and check
 * attributes it is made of, and its progress mode. Plan modes stored as shared plan modes become
 * descriptions through Factory.create2. create2 hands the work to PlanModeDescription.create and
 * returns a report rather than throwing: either an OK status with the mode, or an error status
 * with no result.
 */
package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.apt.internal.common.IPlanningCommon;
import com.ibm.team.apt.internal.common.ProgressMode;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore.IPlanningProcessStore;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * A way to show a plan: its view, group and sort modes, filters, columns, colors and checks, and
 * how its progress bars count.
 */
public interface IPlanModeDescription extends IConfigurationElement
{
	/**
	 * The Factory constructor is package-private, so this instance is how other code reaches
	 * create2.
	 */
	Factory FACTORY = new Factory();

	IViewModeDescription getViewMode();

	IGroupModeDescription getGroupMode();

	ISortModeDescription getSortMode();

	ProgressMode getProgressMode();

	IFilterDescription[] getFilters();

	IColumnDescriptor[] getColumns();

	IColorizeDescription[] getColors();

	/**
	 * The attributes that show what the plan checks find.
	 */
	IAttributeDefinitionDescriptor[] getPlanChecks();

	/**
	 * Makes plan modes from shared plan modes.
	 */
	final class Factory
	{
		Factory()
		{
		}

		/**
		 * Makes the plan mode that the shared plan mode's description (its XML memento) holds, with
		 * the elements it refers to looked up through the planning service in the process. When it
		 * cannot be made, the report has an error status and no result.
		 */
		public ConfigurationElementCreationReport<IPlanModeDescription> create2(ISharedPlanMode sharedPlanMode, IPlanningCommon planningCommon,
				IPlanningProcessStore process, IProgressMonitor monitor)
		{
			return PlanModeDescription.create(sharedPlanMode, planningCommon, process, monitor);
		}
	}

	/**
	 * The outcome of making a configuration element from a shared plan mode.
	 */
	final class ConfigurationElementCreationReport<T>
	{
		/**
		 * Every report keeps the shared plan mode it was made from, failed or not, so a failure
		 * can be traced to the stored mode it came from.
		 */
		private final IStatus fStatus;
		private final T fResult;
		private final ISharedPlanMode fSharedPlanMode;

		public ConfigurationElementCreationReport(IStatus status, T result, ISharedPlanMode sharedPlanMode)
		{
			fStatus = status;
			fResult = result;
			fSharedPlanMode = sharedPlanMode;
		}

		public IStatus getStatus()
		{
			return fStatus;
		}

		/**
		 * The element, or null when the status is an error.
		 */
		public T getResult()
		{
			return fResult;
		}

		public ISharedPlanMode getSharedPlanMode()
		{
			return fSharedPlanMode;
		}
	}
}
