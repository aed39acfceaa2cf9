// Stand-in for the team platform's change event service: change events are items of the repository, queryable like any other.
package standin;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IChangeEventService;

import java.sql.Timestamp;

/**
 * A change event's properties: item, ownerNamespace, category, title, description, processArea,
 * author, contributors, priority, time and the map stringExtensions.
 */
public final class ChangeEventService implements IChangeEventService {

	private final Repository fRepository;

	ChangeEventService(Repository repository) {
		fRepository = repository;
	}

	/** A new change event of the item (none when null), now, by the user of the current request. */
	public static IChangeEvent newInstance(IItem item) {
		IChangeEvent event = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
		if (item != null) {
			event.setItem(item.getItemHandle());
			event.setOwnerNamespace(item.getItemType().getNamespaceURI());
		}
		ItemType.of(event).set("time", new Timestamp(System.currentTimeMillis())); //$NON-NLS-1$
		IContributor author = Server.isRunning() ? Server.current().repository().contributor(Server.requestUser()) : null;
		event.setAuthor(author == null ? null : (IContributorHandle) author.getItemHandle());
		return event;
	}

	public IChangeEvent save(IChangeEvent event) throws TeamRepositoryException {
		return (IChangeEvent) fRepository.saveItem(event);
	}
}
