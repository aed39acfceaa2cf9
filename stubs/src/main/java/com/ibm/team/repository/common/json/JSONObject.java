// Stand-in for the team platform's JSON object: a map read from and written as JSON text (numbers read as Long or Double).
package com.ibm.team.repository.common.json;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONObject extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	static final ObjectMapper MAPPER = new ObjectMapper();

	/** Reads a JSON object; IOException for text that is no JSON object. */
	public static JSONObject parse(Reader reader) throws IOException {
		Object value = value(MAPPER.readTree(reader));
		if (!(value instanceof JSONObject)) {
			throw new IOException("Not a JSON object"); //$NON-NLS-1$
		}
		return (JSONObject) value;
	}

	/** The value of a node: JSONObject, JSONArray, String, Long, Double, Boolean or null. */
	static Object value(JsonNode node) {
		if (node == null || node.isNull() || node.isMissingNode()) {
			return null;
		}
		if (node.isObject()) {
			JSONObject object = new JSONObject();
			for (Iterator<Map.Entry<String, JsonNode>> fields = node.fields(); fields.hasNext();) {
				Map.Entry<String, JsonNode> field = fields.next();
				object.put(field.getKey(), value(field.getValue()));
			}
			return object;
		}
		if (node.isArray()) {
			JSONArray array = new JSONArray();
			for (JsonNode element : node) {
				array.add(value(element));
			}
			return array;
		}
		if (node.isIntegralNumber() && node.canConvertToLong()) {
			return Long.valueOf(node.asLong());
		}
		if (node.isNumber()) {
			return Double.valueOf(node.asDouble());
		}
		if (node.isBoolean()) {
			return Boolean.valueOf(node.asBoolean());
		}
		return node.asText();
	}

	/** The object as JSON text. */
	@Override
	public String toString() {
		return text(this);
	}

	static String text(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}
}
