// Stand-in for the team platform's label service on the server: text and image of any element, item or not.
package com.ibm.team.foundation.service;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

public interface IServerLabelProvider {

	String getText(Object element) throws TeamRepositoryException;

	URL getImageUrl(Object element) throws TeamRepositoryException;
}
