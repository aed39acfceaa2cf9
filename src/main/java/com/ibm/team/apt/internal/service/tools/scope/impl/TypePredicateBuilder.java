/*
 * Builds an equality predicate on work item type from a term whose value is a type's display name.
 * The name is resolved to the type's identifier first, and the result is negated when the sign is
 * false.
 */
package com.ibm.team.apt.internal.service.tools.scope.impl;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.List;

public class TypePredicateBuilder extends AbstractPredicateBuilder {

	public static String TERM = TYPE_TERM;

	private final IProjectArea fProjectArea;
	private final IWorkItemServer fWorkItemServer;
	private final BaseWorkItemQueryModel.WorkItemQueryModel fModel;

	public TypePredicateBuilder(JSONObject term, IProjectArea projectArea, IWorkItemServer workItemServer) {
		this(term, projectArea, workItemServer, BaseWorkItemQueryModel.WorkItemQueryModel.ROOT);
	}

	public TypePredicateBuilder(JSONObject term, IProjectArea projectArea, IWorkItemServer workItemServer, BaseWorkItemQueryModel.WorkItemQueryModel model) {
		super(term);
		fProjectArea = projectArea;
		fWorkItemServer = workItemServer;
		fModel = model;
	}

	/**
	 * Requires sign, a non-empty value and an attribute equal to type. Otherwise build returns
	 * null.
	 */
	public boolean isValid() {
		return fTerm != null && fTerm.get(AbstractPredicateBuilder.SIGN_PROP) != null && 
				fTerm.get(AbstractPredicateBuilder.ATTRIBUTE_PROP) != null && 
				fTerm.get(AbstractPredicateBuilder.ATTRIBUTE_PROP).toString().equals(TERM) && 
				fTerm.get(AbstractPredicateBuilder.VALUE_PROP) != null && !fTerm.get(AbstractPredicateBuilder.VALUE_PROP).toString().isEmpty();
	}

	/**
	 * Returns the identifier of the first type whose display name matches the label, ignoring
	 * case. For example, the label defect matches display name Defect and yields that type's
	 * identifier. When nothing matches or the lookup throws, the label itself is returned, so a
	 * term may give a type identifier directly.
	 */
	private String resolve(String label) {
		try {
			@SuppressWarnings("unchecked")
			final List<IWorkItemType> types = fWorkItemServer.findWorkItemTypes(fProjectArea, null);
			for (IWorkItemType type : types) {
				if (type.getDisplayName().toLowerCase().equals(label.toLowerCase())) {
					return type.getIdentifier();
				}
			}
		} catch (TeamRepositoryException e) {
			
		}
		return label;
	}

	protected IPredicate doBuild() {
		final Boolean sign = getSign();
		if (sign == null) return null;		
		
		final String name = fTerm.get(VALUE_PROP).toString();
		final String id = resolve(name);
		
		final IPredicate predicate = fModel.workItemType()._eq(id);
		return sign ? predicate : predicate._not();
	}

}
