// Stand-in for the work item component's OSLC representation of a resource in a media type.
package com.ibm.team.workitem.service.internal.oslc;

import com.ibm.team.calm.foundation.common.IResponseContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;

public interface IResourceRepresentation {

	IResponseContent render() throws Exception;

	/** The entity tag, or null. */
	String getETag() throws TeamRepositoryException, BadRequestException;

	/** The seconds a client may cache the representation; 0 for none. */
	int getMaxAge() throws TeamRepositoryException, BadRequestException;

	/** The time of the last change, or null. */
	Timestamp getLastModified() throws TeamRepositoryException, BadRequestException;
}
