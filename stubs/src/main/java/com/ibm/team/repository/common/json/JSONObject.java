// Stand-in for the team platform's JSON object: a map that Jackson reads and writes.
package com.ibm.team.repository.common.json;

import java.util.HashMap;

public class JSONObject extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
