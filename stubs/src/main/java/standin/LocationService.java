// Stand-in for the team platform's location service: item locations by their id, named locations by the name property of their type.
package standin;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ILocationService;

import java.util.ArrayList;
import java.util.List;

/**
 * A named location names the one item of its type whose name property (idPropertyName) has the
 * location's name; when several items share the name (their scope would tell them apart, which
 * the stand-in does not read), the location names none.
 */
public final class LocationService implements ILocationService {

	private final Repository fRepository;

	LocationService(Repository repository) {
		fRepository = repository;
	}

	public IItemHandle resolveItemHandle(Location location) throws TeamRepositoryException {
		return resolveItem(location, null).getItemHandle();
	}

	public IItem resolveItem(Location location, String[] profile) throws TeamRepositoryException {
		IItemHandle handle = location.getItemHandle();
		if (handle != null) {
			return fRepository.fetchItem(handle, profile);
		}
		IItemType type = location.getItemType();
		String property = type instanceof ItemType ? ((ItemType) type).idPropertyName() : null;
		List<IItem> named = new ArrayList<IItem>();
		if (location.isNamed() && property != null) {
			for (IItem item : fRepository.items(type)) {
				Object name = ItemType.of(item).get(property);
				if (name != null && name.toString().equals(location.getNamedId())) {
					named.add(item);
				}
			}
		}
		if (named.size() != 1) {
			throw new ItemNotFoundException("No single item at " + location); //$NON-NLS-1$
		}
		return named.get(0);
	}
}
