// Stand-in for the work item component's label provider of attribute values on the server.
package com.ibm.team.workitem.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

public interface IServerLabelProvider {

	String getText(Object element) throws TeamRepositoryException;

	URL getImageUrl(Object element) throws TeamRepositoryException;
}
