/*
 * Names the JSON property keys and attribute values that describe one scope term, and the single
 * build method that turns such a term into a query predicate.
 */
package com.ibm.team.apt.internal.service.tools.scope;

import com.ibm.team.repository.common.query.ast.IPredicate;

public interface IPredicateBuilder {

	public static final String VALUE_PROP = "value";
	public static final String SIGN_PROP = "sign";
	
	public static final String PLE_TERM = "ple";
	public static final String TYPE_TERM = "type";
	public static final String CATEGORY_TERM = "filedAgainst";
	public static final String STATUS_TERM = "state";
	
	public static final String ATTRIBUTE_PROP = "attribute";

	IPredicate build();
}
