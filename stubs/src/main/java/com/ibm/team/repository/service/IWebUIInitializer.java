// Stand-in for the team platform's hook that gives the web UI its start data.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.json.JSONObject;

public interface IWebUIInitializer {

	JSONObject getInitializationData();
}
