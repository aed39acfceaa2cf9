/*
 * Declares how progress totals become display text; each method takes the totals or a Unit, so one
 * provider serves any set of plan items.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;

/**
 * Texts that present progress: the progress itself, the quality of planning (how many open items
 * are estimated) and the names of the units.
 */
public interface IProgressLabelProvider {

	String getProgressText(IProgressInformation information);

	String getQualityText(IProgressInformation information);

	String getUnitsLabel(Unit unit);

	String getUnitsShortLabel(Unit unit);
}
