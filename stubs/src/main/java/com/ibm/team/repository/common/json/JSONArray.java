// Stand-in for the team platform's JSON array: a list read from and written as JSON text.
package com.ibm.team.repository.common.json;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;

	/** Reads a JSON array; IOException for text that is no JSON array. */
	public static JSONArray parse(Reader reader) throws IOException {
		Object value = JSONObject.value(JSONObject.MAPPER.readTree(reader));
		if (!(value instanceof JSONArray)) {
			throw new IOException("Not a JSON array"); //$NON-NLS-1$
		}
		return (JSONArray) value;
	}

	/** The array as JSON text. */
	@Override
	public String toString() {
		return JSONObject.text(this);
	}
}
