// Stand-in for the team platform's default reader of items sent to an item URL: a JSON object whose fields set plain properties.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import standin.ItemType;

public class BaseCrudDeserializer implements ICrudDeserializer {

	public BaseCrudDeserializer(ICrudService crudService) {
	}

	public IItem deserializeNewItem(IItemType type, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException {
		return read(type.createItem(), request);
	}

	public IItem deserializeWorkingCopy(IItem item, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException {
		return read(item.getWorkingCopy(), request);
	}

	/** Text, numbers and booleans set the property of the field's name; other values are refused. */
	private static IItem read(IItem item, HttpServletRequest request) throws IOException {
		JsonNode body = new ObjectMapper().readTree(request.getInputStream());
		if (body == null || !body.isObject()) {
			throw new IllegalArgumentException("The body is no JSON object"); //$NON-NLS-1$
		}
		for (Iterator<Map.Entry<String, JsonNode>> fields = body.fields(); fields.hasNext();) {
			Map.Entry<String, JsonNode> field = fields.next();
			JsonNode value = field.getValue();
			if (!value.isValueNode()) {
				throw new IllegalArgumentException("Not a plain value: " + field.getKey()); //$NON-NLS-1$
			}
			ItemType.of(item).set(field.getKey(), value.isNull() ? null : value.isBoolean() ? (Object) value.asBoolean() : value.isIntegralNumber() ? (Object) value.asLong() : value.isNumber() ? (Object) value.asDouble() : value.asText());
		}
		return item;
	}
}
