// Stand-in for the work item component's workflow of a process specification: <workflow id name start-action built-in> with <state id name group icon/>, <action id name state from resolutions icon/> and <resolution id name icon/>.
package com.ibm.team.workitem.common.internal.workflow;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.workitem.common.internal.model.Enumeration;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.lang.reflect.Array;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class WorkflowInfo implements IWorkflowInfo {

	private final IProcessConfigurationElement fWorkflow;

	public WorkflowInfo(IProcessConfigurationElement workflow) {
		fWorkflow = workflow;
	}

	/** Whether the platform brings the workflow rather than the specification. */
	boolean isBuiltIn() {
		return Boolean.parseBoolean(fWorkflow.getAttribute("built-in")); //$NON-NLS-1$
	}

	public String getIdentifier() {
		return fWorkflow.getAttribute("id"); //$NON-NLS-1$
	}

	public String getName() {
		String name = fWorkflow.getAttribute("name"); //$NON-NLS-1$
		return name != null ? name : getIdentifier();
	}

	/** The child elements of the kind, all or those with the identifier. */
	private List<IProcessConfigurationElement> elements(String kind, Identifier<?> identifier) {
		List<IProcessConfigurationElement> result = new ArrayList<IProcessConfigurationElement>();
		for (IProcessConfigurationElement child : fWorkflow.getChildren()) {
			if (child.getName().equals(kind) && (identifier == null || identifier.getStringIdentifier().equals(child.getAttribute("id")))) { //$NON-NLS-1$
				result.add(child);
			}
		}
		return result;
	}

	/** The attribute of the element of the kind with the identifier, or null. */
	private String attribute(String kind, Identifier<?> identifier, String attribute) {
		List<IProcessConfigurationElement> elements = identifier == null ? null : elements(kind, identifier);
		return elements == null || elements.isEmpty() ? null : elements.get(0).getAttribute(attribute);
	}

	@SuppressWarnings("unchecked")
	static <T> Identifier<T>[] identifiers(Class<T> type, List<String> ids) {
		Identifier<T>[] result = (Identifier<T>[]) Array.newInstance(Identifier.class, ids.size());
		for (int i = 0; i < result.length; i++) {
			result[i] = Identifier.create(type, ids.get(i));
		}
		return result;
	}

	private List<String> ids(String kind) {
		List<String> ids = new ArrayList<String>();
		for (IProcessConfigurationElement element : elements(kind, null)) {
			ids.add(element.getAttribute("id")); //$NON-NLS-1$
		}
		return ids;
	}

	/** The ids an attribute lists, separated by blanks. */
	private static List<String> list(String text) {
		return text == null || text.trim().isEmpty() ? new ArrayList<String>() : Arrays.asList(text.trim().split("\\s+")); //$NON-NLS-1$
	}

	public int getStateGroup(Identifier<IState> state) {
		String group = attribute("state", state, "group"); //$NON-NLS-1$ //$NON-NLS-2$
		return group == null ? 0 : Integer.parseInt(group);
	}

	public Identifier<IState>[] getAllStateIds() {
		return identifiers(IState.class, ids("state")); //$NON-NLS-1$
	}

	public String getStateName(Identifier<IState> state) {
		return attribute("state", state, "name"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public URL getStateIconName(Identifier<IState> state) {
		return Enumeration.url(attribute("state", state, "icon")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Identifier<IWorkflowAction>[] getAllActionIds() {
		return identifiers(IWorkflowAction.class, ids("action")); //$NON-NLS-1$
	}

	public Identifier<IWorkflowAction> getStartActionId() {
		String action = fWorkflow.getAttribute("start-action"); //$NON-NLS-1$
		return action == null ? null : Identifier.create(IWorkflowAction.class, action);
	}

	public Identifier<IWorkflowAction>[] getActionIds(Identifier<IState> state) {
		List<String> ids = new ArrayList<String>();
		for (IProcessConfigurationElement action : elements("action", null)) { //$NON-NLS-1$
			if (state != null && list(action.getAttribute("from")).contains(state.getStringIdentifier())) { //$NON-NLS-1$
				ids.add(action.getAttribute("id")); //$NON-NLS-1$
			}
		}
		return identifiers(IWorkflowAction.class, ids);
	}

	public Identifier<IState> getActionResultState(Identifier<IWorkflowAction> action) {
		String state = attribute("action", action, "state"); //$NON-NLS-1$ //$NON-NLS-2$
		return state == null ? null : Identifier.create(IState.class, state);
	}

	public String getActionName(Identifier<IWorkflowAction> action) {
		return attribute("action", action, "name"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public URL getActionIconName(Identifier<IWorkflowAction> action) {
		return Enumeration.url(attribute("action", action, "icon")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Identifier<IResolution>[] getAllResolutionIds() {
		return identifiers(IResolution.class, ids("resolution")); //$NON-NLS-1$
	}

	public Identifier<IResolution>[] getResolutionIds(Identifier<IWorkflowAction> action) {
		return identifiers(IResolution.class, list(attribute("action", action, "resolutions"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getResolutionName(Identifier<IResolution> resolution) {
		return attribute("resolution", resolution, "name"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public URL getResolutionIconName(Identifier<IResolution> resolution) {
		return Enumeration.url(attribute("resolution", resolution, "icon")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String toString() {
		return getIdentifier();
	}
}
