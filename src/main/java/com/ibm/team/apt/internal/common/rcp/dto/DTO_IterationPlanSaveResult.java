/*
 * Returned by the plan service's save: it holds the plan record as saved, with a setter, and the
 * saved wiki pages as a list that has a getter but no setter.
 */
package com.ibm.team.apt.internal.common.rcp.dto;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;

import java.util.List;

/**
 * The saved plan and its saved wiki pages.
 */
public interface DTO_IterationPlanSaveResult {

	IIterationPlanRecord getIterationPlanRecord();

	void setIterationPlanRecord(IIterationPlanRecord iterationPlanRecord);

	List<IWikiPage> getWikiPages();
}
