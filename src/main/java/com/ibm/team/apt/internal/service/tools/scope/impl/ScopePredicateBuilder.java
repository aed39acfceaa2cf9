/*
 * Turns a scope expression, a JSON array of term objects, into one predicate. Each element is
 * re-parsed as its own JSON object and handed to PredicateBuilderFactory, which picks a builder by
 * the term's attribute property. The predicates that get built are ANDed in array order. Elements
 * that are null, have an unknown attribute or fail validation drop out.
 */
package com.ibm.team.apt.internal.service.tools.scope.impl;

import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.apt.internal.service.tools.scope.IPredicateBuilder;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.IOException;
import java.io.StringReader;

public class ScopePredicateBuilder implements IPredicateBuilder {

	private final String fExpression;
	private final APTServicePlugin fLogger;
	private final IProjectArea fProjectArea;
	private final IWorkItemServer fWorkItemServer;

	public ScopePredicateBuilder(String expression, IProjectArea projectArea, IWorkItemServer workItemServer) {
		this(expression, projectArea, workItemServer, APTServicePlugin.getDefault());
	}

	public ScopePredicateBuilder(String expression, IProjectArea projectArea, IWorkItemServer workItemServer, APTServicePlugin logger) {
		fProjectArea = projectArea;
		fWorkItemServer = workItemServer;
		fExpression = expression;
		fLogger = logger;
	}

	public IPredicate build() {
		return compose(parseExpression());
	}

	/**
	 * Returns null when parsing failed or when no term produced a predicate. Example: a type term
	 * Defect with sign true and a state term Closed with sign false give type equals Defect's id
	 * AND NOT state Closed.
	 */
	private IPredicate compose(JSONArray terms) {
		if (terms == null) return null;
		IPredicate scopePredicate = null;
		for (int i = 0; i < terms.size(); i++) {
			Object o = terms.get(i);
			if(o != null) {
				String str = terms.get(i)==null ? new String() : terms.get(i).toString();
				JSONObject obj = toJSON(str);
				IPredicateBuilder builder = PredicateBuilderFactory.create(obj, fProjectArea, fWorkItemServer);
				IPredicate current = builder == null ? null : builder.build();
				if (current != null) {
					scopePredicate = scopePredicate == null ? current : scopePredicate._and(current);
				}
			}
		}
		return scopePredicate;
	}

	/**
	 * A null expression makes the StringReader throw a NullPointerException, which is caught here,
	 * so a missing expression also yields no predicate.
	 */
	private JSONArray parseExpression() {
		JSONArray json = null;
		try {
			json = JSONArray.parse(new StringReader(fExpression));
		} catch (IOException e) {
			return null;
		} catch (NullPointerException npe) {
			return null;
		}
		return json;
	}

	private JSONObject toJSON(String str) {
		JSONObject json = null;
		try {
			json = JSONObject.parse(new StringReader(str));
		} catch (IOException e) {
			return null;
		}
		return json;
	}

	public static class PredicateBuilderFactory {

		/**
		 * The attribute value is compared exactly, case included, against each builder's TERM. Any
		 * other value returns null.
		 */
		public static IPredicateBuilder create(JSONObject json, IProjectArea projectArea, IWorkItemServer workItemServer) {
			final String termType = getAttributeTerm(json);
			if (CategoryPredicateBuilder.TERM.equals(termType)) {
				return new CategoryPredicateBuilder(json);
			} else if (PLE_TERM.equals(termType)) {
				//TODO: Add evaluation implementation here
				return null;
			} else if (StatusPredicateBuilder.TERM.equals(termType)) {
				return new StatusPredicateBuilder(json, projectArea, workItemServer);
			} else if (TypePredicateBuilder.TERM.equals(termType)) {
				return new TypePredicateBuilder(json, projectArea, workItemServer);
			} else {
				return null;
			}
		}

		/**
		 * A term with no attribute yields null, which matches no branch in create.
		 */
		private static String getAttributeTerm(JSONObject json) {
			return (json.get(ATTRIBUTE_PROP) != null) ? json.get(ATTRIBUTE_PROP).toString() : null;
		}
		
	}

}
