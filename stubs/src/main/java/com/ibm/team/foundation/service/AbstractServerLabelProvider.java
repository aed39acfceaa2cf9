// Stand-in for the team platform's base class of the label providers that plugin.xml registers for element types.
package com.ibm.team.foundation.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.net.URL;

public abstract class AbstractServerLabelProvider extends AbstractService {

	public abstract String getText(ServerLabelProviderContext context, Object element) throws TeamRepositoryException;

	public abstract URL getImageUrl(Object element) throws TeamRepositoryException;
}
