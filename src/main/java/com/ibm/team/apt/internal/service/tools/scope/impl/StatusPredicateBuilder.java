/*
 * Builds a predicate on a work item's internal state from a term whose value is a state's display
 * name. The name is looked up in the workflow of every work item type in the project area. Each
 * matching state id becomes an equality test, and these tests are ORed together. The whole
 * predicate is negated when the sign is false.
 */
package com.ibm.team.apt.internal.service.tools.scope.impl;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.List;

public class StatusPredicateBuilder extends AbstractPredicateBuilder {

	public static String TERM = STATUS_TERM;

	private final IProjectArea fProjectArea;
	private final IWorkItemServer fWorkItemServer;
	private final BaseWorkItemQueryModel.WorkItemQueryModel fModel;

	public StatusPredicateBuilder(JSONObject term, IProjectArea projectArea, IWorkItemServer workItemServer) {
		this(term, projectArea, workItemServer, BaseWorkItemQueryModel.WorkItemQueryModel.ROOT);
	}

	public StatusPredicateBuilder(JSONObject term, IProjectArea projectArea, IWorkItemServer workItemServer, BaseWorkItemQueryModel.WorkItemQueryModel model) {
		super(term);
		fProjectArea = projectArea;
		fWorkItemServer = workItemServer;
		fModel = model;
	}

	/**
	 * Applies the same checks as the other term builders, with the attribute required to equal
	 * state.
	 */
	public boolean isValid() {
		return fTerm != null && fTerm.get(AbstractPredicateBuilder.SIGN_PROP) != null && 
				fTerm.get(AbstractPredicateBuilder.ATTRIBUTE_PROP) != null && 
				fTerm.get(AbstractPredicateBuilder.ATTRIBUTE_PROP).toString().equals(TERM) && 
				fTerm.get(AbstractPredicateBuilder.VALUE_PROP) != null && !fTerm.get(AbstractPredicateBuilder.VALUE_PROP).toString().isEmpty();
	}

	private List<IWorkItemType> getAllWorkItemTypes() throws TeamRepositoryException {
		return fWorkItemServer.findWorkItemTypes(fProjectArea, null);
	}

	/**
	 * Null signals that the type lookup failed, and createPredicate treats it the same as finding
	 * no match.
	 */
	private List<String> getStateIdsFromLabel(String label) {
		try {
			List<String> results = new ArrayList<String>();
			List<IWorkItemType> types = getAllWorkItemTypes();
			for (IWorkItemType type : types) {
				getMatchingStatesForType(label, results, type);
			}
			return results;
		} catch (TeamRepositoryException e) {
			return null;
		}
	}

	/**
	 * Names are compared after lower-casing both sides, so Closed, closed and CLOSED all match.
	 * Every matching state id of this type is appended to results.
	 */
	protected void getMatchingStatesForType(String label, List<String> results, IWorkItemType type) throws TeamRepositoryException {
		final IWorkflowInfo workflow = fWorkItemServer.getWorkflow(type.getIdentifier(), fProjectArea, null);
		@SuppressWarnings("unchecked")
		Identifier<IState>[] stateIds = workflow.getAllStateIds();
		for (Identifier<IState> stateId : stateIds) {
			if(workflow.getStateName(stateId).toLowerCase().equals(label.toLowerCase())) {
				results.add(stateId.getStringIdentifier());
			}
		}
	}

	protected IPredicate doBuild() {
		final Boolean sign = getSign();
		if (sign == null) return null;
		
		final IPredicate predicate = createPredicate();
		return sign ? predicate : predicate._not();
	}

	/**
	 * With no resolved id, the raw value is compared as the state id itself, so a term may also
	 * name a state id directly. Example: if one type's workflow has Done as s1 and another's as
	 * s7, the result is state equals s1 OR state equals s7.
	 */
	private IPredicate createPredicate() {
		final List<String> stateIds = getStateIdsFromLabel(fTerm.get(VALUE_PROP).toString());
		if (stateIds == null || stateIds.isEmpty()) {
			return fModel.internalState()._eq(fTerm.get(VALUE_PROP).toString());
		} else {
			IPredicate predicate = fModel.internalState()._eq(stateIds.get(0));
			for (int i = 1; i < stateIds.size(); i++) {
				final IPredicate operand = fModel.internalState()._eq(stateIds.get(i));
				predicate = predicate._or(operand);
			}
			return predicate;
		}
	}

}
