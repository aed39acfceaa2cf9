// Stand-in for the team platform's default writer of an item URL's answers: the items' properties as JSON.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import standin.Oslc;

public class BaseCrudSerializer implements ICrudSerializer {

	private final String fRepositoryURL;

	public BaseCrudSerializer(ICrudService crudService, String repositoryURL) {
		fRepositoryURL = repositoryURL;
	}

	private Map<String, Object> json(IItem item) {
		Map<String, Object> json = Oslc.json(item);
		json.put("location", Location.itemLocation(item, fRepositoryURL).toString()); //$NON-NLS-1$
		return json;
	}

	public void serializeItem(HttpServletRequest request, HttpServletResponse response, Location location, IItem item) throws IOException {
		Oslc.writeJSON(response, json(item));
	}

	public void serializeItems(HttpServletRequest request, HttpServletResponse response, Location location, List<IItem> items) throws IOException {
		List<Map<String, Object>> json = new ArrayList<Map<String, Object>>();
		for (IItem item : items) {
			json.add(json(item));
		}
		Oslc.writeJSON(response, json);
	}

	public void serializeError(HttpServletRequest request, HttpServletResponse response, Throwable failure, Integer status) throws IOException {
		if (status == null) {
			Oslc.sendError(response, failure);
		} else {
			Oslc.sendError(response, status.intValue(), String.valueOf(failure.getMessage()));
		}
	}
}
