/*
 * Orders a workflow's state ids by their state group. getSortedStates copies the workflow's ids
 * and sorts the copy by each state's rank, the index of its group in GROUP_ORDER.
 */
package com.ibm.team.apt.internal.common;

import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Helpers for workflows.
 */
public class WorkflowUtils
{
	/** The state groups in the order a work item passes them: open, in progress, closed. */
	private static final int[] GROUP_ORDER = { 1, 4, 2 };

	private WorkflowUtils()
	{
	}

	/**
	 * The workflow's states ordered by their group (open, in progress, closed, then any other),
	 * in the workflow's own order within a group.
	 */
	public static Identifier<IState>[] getSortedStates(final IWorkflowInfo workflow)
	{
		// Sorting a copy leaves the array the workflow returned in its own order.
		Identifier<IState>[] states = workflow.getAllStateIds().clone();
		// Arrays.sort on objects is stable, so states of one group keep the workflow's order.
		Arrays.sort(states, Comparator.comparingInt((Identifier<IState> state) -> rank(workflow.getStateGroup(state))));
		return states;
	}

	private static int rank(int group)
	{
		for (int i = 0; i < GROUP_ORDER.length; i++) {
			if (GROUP_ORDER[i] == group) {
				return i;
			}
		}
		// Any group not listed ranks 3, after all listed groups.
		return GROUP_ORDER.length;
	}
}
