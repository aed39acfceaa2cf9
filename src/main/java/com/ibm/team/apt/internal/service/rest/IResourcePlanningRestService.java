/*
 * Defines the service calls for a contributor's absences and work environment, plus the time zone
 * and region lists used when setting that environment. Each call takes one parameter wrapper whose
 * public fields carry the whole request, and every field is a string or string array. Reads and
 * writes come in pairs that share the contributorId field.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.internal.common.rest.resource.dto.AbsenceDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.OperationReportDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.RegionDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.TimeZoneDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.WorkEnvironmentDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IResourcePlanningRestService extends ITeamModelledRestService {

	public final static class AbsencesParameter implements IParameterWrapper {
		public String contributorId;
		/**
		 * Both bounds of the window are passed as strings, not date types, so callers must encode
		 * them.
		 */
		public String startTime;
		public String endTime;
	}
	
	public AbsenceDTO[] getAbsences(AbsencesParameter params) throws TeamRepositoryException;
	
	/**
	 * Deletions, additions and edits for one contributor go in one call: deletions by id,
	 * additions and edits as strings.
	 */
	public final static class PostAbsencesParameter implements IParameterWrapper {
		public String contributorId;
		public String [] deletedAbsencesIds;
		public String [] addedAbsences;
		public String [] modifiedAbsences;
	}
	
	/**
	 * Returns nothing, unlike postWorkEnvironment, which returns an operation report.
	 */
	public void postAbsences(PostAbsencesParameter params) throws TeamRepositoryException;
	
	public final static class WorkEnvironmentParameter implements IParameterWrapper {
		public String contributorId;
	}
	
	public WorkEnvironmentDTO getWorkEnvironment(WorkEnvironmentParameter params) throws TeamRepositoryException;
	
	public final static class PostWorkEnvironmentParameter implements IParameterWrapper {
		public String contributorId;
		public String timeZoneId;
		public String regionId;
		public String[] workDays; // calendardays
		public String[] assignments;
		public String[] deletedAssignmentsIds;
	}
	
	public OperationReportDTO postWorkEnvironment(PostWorkEnvironmentParameter params) throws TeamRepositoryException;
	
	/**
	 * Has no fields, so this request carries no filter input.
	 */
	public final static class TimeZoneParameter implements IParameterWrapper {
	}
	
	public TimeZoneDTO[] getTimeZones(TimeZoneParameter params) throws TeamRepositoryException;
	
	public final static class RegionParameter implements IParameterWrapper {
	}

	public RegionDTO[] getRegions(RegionParameter params) throws TeamRepositoryException;
}
