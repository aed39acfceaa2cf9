// Stand-in for the process component's team area hierarchy: made from the stored team areas of a project area and their "parent" properties.
package standin;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A team area belongs to the project area its <code>projectArea</code> property names; its
 * <code>parent</code> property names its parent team area (none: a root).
 */
public final class TeamAreaHierarchy implements ITeamAreaHierarchy {

	/** The team areas, in the order they were first saved, with their parents (null for roots). */
	private final Map<UUID, ITeamAreaHandle> fTeamAreas = new LinkedHashMap<UUID, ITeamAreaHandle>();
	private final Map<UUID, ITeamAreaHandle> fParents = new LinkedHashMap<UUID, ITeamAreaHandle>();

	private TeamAreaHierarchy() {
	}

	/** The current hierarchy of the project area's team areas. */
	public static TeamAreaHierarchy of(IProjectAreaHandle projectArea) {
		TeamAreaHierarchy hierarchy = new TeamAreaHierarchy();
		for (IItem item : Server.current().repository().items(ITeamArea.ITEM_TYPE)) {
			ITeamArea teamArea = (ITeamArea) item;
			if (teamArea.getProjectArea() != null && teamArea.getProjectArea().sameItemId(projectArea)) {
				hierarchy.fTeamAreas.put(teamArea.getItemId(), (ITeamAreaHandle) teamArea.getItemHandle());
				hierarchy.fParents.put(teamArea.getItemId(), (ITeamAreaHandle) ItemType.of(teamArea).get("parent")); //$NON-NLS-1$
			}
		}
		return hierarchy;
	}

	public Set<ITeamAreaHandle> getRoots() {
		return getChildren(null, true);
	}

	public Set<ITeamAreaHandle> getChildren(ITeamAreaHandle teamArea) {
		return getChildren(teamArea, false);
	}

	private Set<ITeamAreaHandle> getChildren(IItemHandle parent, boolean roots) {
		Set<ITeamAreaHandle> children = new LinkedHashSet<ITeamAreaHandle>();
		if (parent != null || roots) {
			for (Map.Entry<UUID, ITeamAreaHandle> entry : fParents.entrySet()) {
				ITeamAreaHandle candidate = entry.getValue();
				if (roots ? candidate == null || !fTeamAreas.containsKey(candidate.getItemId()) : candidate != null && candidate.sameItemId(parent)) {
					children.add(fTeamAreas.get(entry.getKey()));
				}
			}
		}
		return children;
	}

	public ITeamAreaHandle getParent(ITeamAreaHandle teamArea) {
		ITeamAreaHandle parent = fParents.get(teamArea.getItemId());
		return parent == null ? null : fTeamAreas.get(parent.getItemId());
	}

	public Set<ITeamAreaHandle> getTeamAreas() {
		return new LinkedHashSet<ITeamAreaHandle>(fTeamAreas.values());
	}
}
