// Stand-in for the team platform's foundation service of the server: the label service.
package com.ibm.team.foundation.service;

public interface IFoundationServerService {

	/** Labels an element with the label provider that plugin.xml registers for its type. */
	IServerLabelProvider getServerLabelProvider();
}
