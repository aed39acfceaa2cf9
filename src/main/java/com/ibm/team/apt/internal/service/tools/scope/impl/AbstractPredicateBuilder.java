/*
 * Base class for builders that turn one JSON term into a predicate. build calls the subclass's
 * isValid first and calls doBuild only when that passes, so doBuild may assume the checked
 * properties are present.
 */
package com.ibm.team.apt.internal.service.tools.scope.impl;

import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.apt.internal.service.tools.scope.IPredicateBuilder;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.query.ast.IPredicate;

public abstract class AbstractPredicateBuilder implements IPredicateBuilder {

	protected final JSONObject fTerm;
	protected final APTServicePlugin fLogger;
	
	public AbstractPredicateBuilder(JSONObject term) {
		this(term, APTServicePlugin.getDefault());
	}
	
	public AbstractPredicateBuilder(JSONObject term, APTServicePlugin logger) {
		fTerm = term;
		fLogger = logger;
	}
	
	public IPredicate build() {
		return isValid() ? doBuild() : null;
	}
	
	protected abstract IPredicate doBuild();
	
	protected abstract boolean isValid();

	protected String getValue(String property) {
		return fTerm.get(property) == null ? null : fTerm.get(property).toString();
	}

	/**
	 * Returns null both when the sign property is absent and when it holds a non-Boolean. Only the
	 * second case is logged. Subclasses treat a null sign as producing no predicate.
	 */
	protected Boolean getSign() {
		try {
			Boolean result = (Boolean) fTerm.get(SIGN_PROP);
			return result;
		} catch (ClassCastException e) {
			fLogger.log(Messages.getServerString("AbstractPredicateBuilder.InvalidSignValue")); //$NON-NLS-1$
			return null;
		}
	}
}
