/*
 * Fixed identifiers and marker strings for the plan component: the component id, placeholder
 * contents for an iteration plan, auxiliary data and a wiki page, a suffix marking changed
 * content, and a plan name.
 */
package com.ibm.team.apt.internal.service;

public interface APTComponentSamplerConstants {
	
	public static final String COMPONENT_ID = "com.ibm.team.apt";
	public static final String CONTENT_ITERATION_PLAN = "ThisIsIterationPlanContent";
	public static final String CONTENT_AUX_DATA = "ThisIsAuxiliaryData";
	public static final String CONTENT_WIKI_PAGE = "ThisIsWikiPageContent";
	
	public static final String CONTENT_CHANGE = " [changed]";
	public static final String PLAN_NAME ="com.ibm.team.apt.service.tests.sampler.[UUID _34ergJgjEdyo4u7QRDb1kg]";

}
