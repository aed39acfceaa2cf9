/*
 * Builds a case-insensitive name match on the work item category from a term whose attribute is
 * filedAgainst, and negates it when the term's sign is false.
 */
package com.ibm.team.apt.internal.service.tools.scope.impl;

import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;

public class CategoryPredicateBuilder extends AbstractPredicateBuilder {

	public static final String TERM = CATEGORY_TERM;

	private final BaseWorkItemQueryModel.WorkItemQueryModel fModel;

	public CategoryPredicateBuilder(JSONObject term) {
		this(term, BaseWorkItemQueryModel.WorkItemQueryModel.ROOT);
	}
	
	public CategoryPredicateBuilder(JSONObject term, BaseWorkItemQueryModel.WorkItemQueryModel model) {
		super(term);
		fModel = model;
	}

	public CategoryPredicateBuilder(JSONObject term, APTServicePlugin logger) {
		super(term, logger);
		fModel = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
	}

	/**
	 * Sign, attribute and value must all be present, the attribute must equal filedAgainst
	 * exactly, and the value's text must be non-empty. Otherwise build returns null.
	 */
	public boolean isValid() {
		return fTerm != null && fTerm.get(SIGN_PROP) != null && 
			fTerm.get(ATTRIBUTE_PROP) != null && 
			fTerm.get(ATTRIBUTE_PROP).toString().equals(TERM) && 
			fTerm.get(VALUE_PROP) != null && !fTerm.get(VALUE_PROP).toString().isEmpty();
	}

	protected IPredicate doBuild() {
		final Boolean sign = getSign();
		if (sign == null) return null;
		final String value = fTerm.get(VALUE_PROP).toString();
		
		final IPredicate predicate = fModel.category().name()._ignoreCaseLike(value);
		// A false sign wraps the same match in a negation. For example, value Core with sign false
		// matches items whose category name is not like Core.
		return sign ? predicate : predicate._not();
	}
	
}
