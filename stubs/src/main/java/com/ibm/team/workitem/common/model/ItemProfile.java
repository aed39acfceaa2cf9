// Stand-in for the work item component's item profiles: the properties to fetch of an item type (the stand-in fetches whole items and lists them only).
package com.ibm.team.workitem.common.model;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IItemType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public final class ItemProfile<T> {

	public static final ItemProfile<IProcessArea> PROCESS_AREA_DEFAULT = new ItemProfile<IProcessArea>(Arrays.asList("name", "projectArea", "archived")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final ItemProfile<ITeamArea> TEAM_AREA_DEFAULT = new ItemProfile<ITeamArea>(Arrays.asList("name", "projectArea", "archived")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final ItemProfile<IProjectArea> PROJECT_AREA_DEFAULT = new ItemProfile<IProjectArea>(Arrays.asList("name", "archived")); //$NON-NLS-1$ //$NON-NLS-2$

	private final List<String> fProperties;

	private ItemProfile(Collection<String> properties) {
		fProperties = new ArrayList<String>(new LinkedHashSet<String>(properties));
	}

	/** The profile of the given properties of the type's items. */
	public static <T> ItemProfile<T> createProfile(IItemType type, String... properties) {
		return new ItemProfile<T>(Arrays.asList(properties));
	}

	/** This profile with the given properties too. */
	public ItemProfile<T> createExtension(String[] properties) {
		return createExtension(Arrays.asList(properties));
	}

	public ItemProfile<T> createExtension(Collection<String> properties) {
		List<String> all = new ArrayList<String>(fProperties);
		all.addAll(properties);
		return new ItemProfile<T>(all);
	}

	public String[] getPropertiesArray() {
		return fProperties.toArray(new String[fProperties.size()]);
	}
}
