/*
 * Holds a contributor's work location and work day definitions, both set after construction. Only
 * the contributor handle is fixed, and getItemId reads the id from it on every call instead of
 * storing a copy.
 */
package com.ibm.team.apt.internal.common.resource;

import com.ibm.team.apt.common.resource.IWorkDayDefinition;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * Where and on which days a contributor works. It is identified by the contributor's item id.
 */
public class ContributorWorkEnvironment {

	/**
	 * Final and set once by the constructor; getItemId reads through it, so a null contributor
	 * makes getItemId throw a NullPointerException.
	 */
	private final IContributorHandle fContributor;
	/**
	 * Null until setWorkLocationDefinition is called.
	 */
	private IWorkLocationDefinition fWorkLocationDefinition;
	/**
	 * Null until setWorkDayDefintions is called; the list is stored as passed, not copied, so
	 * later changes to the caller's list show through the getter.
	 */
	private List<IWorkDayDefinition> fWorkDayDefinitions;

	public ContributorWorkEnvironment(IContributorHandle contributor) {
		fContributor = contributor;
	}

	public IContributorHandle getContributor() {
		return fContributor;
	}

	public UUID getItemId() {
		return fContributor.getItemId();
	}

	public IWorkLocationDefinition getWorkLocationDefinition() {
		return fWorkLocationDefinition;
	}

	public void setWorkLocationDefinition(IWorkLocationDefinition workLocationDefinition) {
		fWorkLocationDefinition = workLocationDefinition;
	}

	public List<IWorkDayDefinition> getWorkDayDefintions() {
		return fWorkDayDefinitions;
	}

	public void setWorkDayDefintions(List<IWorkDayDefinition> workDayDefinitions) {
		fWorkDayDefinitions = workDayDefinitions;
	}
}
