// Stand-in for the team platform's label service: hands each element to the label provider that plugin.xml registers for its item type or Java type.
package standin;

import com.ibm.team.foundation.service.AbstractServerLabelProvider;
import com.ibm.team.foundation.service.IFoundationServerService;
import com.ibm.team.foundation.service.IServerLabelProvider;
import com.ibm.team.foundation.service.ServerLabelProviderContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ILiteral;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import org.w3c.dom.Element;

/**
 * plugin.xml registers label providers at {@link #POINT}:
 * <code>&lt;serverLabelProvider class itemType namespaceURI/&gt;</code> for the items (and handles)
 * of an item type, <code>&lt;serverLabelProvider class elementType/&gt;</code> for the elements
 * of a Java type. An item that no provider is registered for is labelled by its getLabel() when
 * its interface has one, else by its name, and an enumeration literal by its name; it has no image.
 */
public final class LabelService implements IFoundationServerService, IServerLabelProvider {

	public static final String POINT = "com.ibm.team.foundation.service.serverLabelProviders"; //$NON-NLS-1$

	private final Server fServer;
	private final Repository fRepository;

	LabelService(Server server, Repository repository) {
		fServer = server;
		fRepository = repository;
	}

	public IServerLabelProvider getServerLabelProvider() {
		return this;
	}

	public String getText(Object element) throws TeamRepositoryException {
		return getText(element, 0);
	}

	/** The text of the element, of the kind the hint asks its provider for. */
	public String getText(Object element, int textHint) throws TeamRepositoryException {
		if (element == null) {
			return null;
		}
		AbstractServerLabelProvider provider = provider(element);
		if (provider != null) {
			return provider.getText(new ServerLabelProviderContext(textHint), element);
		}
		return element instanceof IItemHandle ? itemText((IItemHandle) element) : element instanceof ILiteral ? ((ILiteral) element).getName() : null;
	}

	public URL getImageUrl(Object element) throws TeamRepositoryException {
		AbstractServerLabelProvider provider = element == null ? null : provider(element);
		return provider == null ? null : provider.getImageUrl(element);
	}

	/** The provider registered for the element's item type, else for a Java type of it, or null. */
	private AbstractServerLabelProvider provider(Object element) throws TeamRepositoryException {
		IItemType type = element instanceof IItemHandle ? ((IItemHandle) element).getItemType() : null;
		for (Element registration : fServer.getExtensions(POINT)) {
			String elementType = registration.getAttribute("elementType"); //$NON-NLS-1$
			try {
				if (type != null && type.getName().equals(registration.getAttribute("itemType")) && type.getNamespaceURI().equals(registration.getAttribute("namespaceURI")) //$NON-NLS-1$ //$NON-NLS-2$
						|| !elementType.isEmpty() && Class.forName(elementType).isInstance(element)) {
					return Extensions.instance(registration, AbstractServerLabelProvider.class);
				}
			} catch (ClassNotFoundException e) {
				throw new TeamRepositoryException(e);
			}
		}
		return null;
	}

	private String itemText(IItemHandle handle) throws TeamRepositoryException {
		IItem item = fRepository.fetchItem(handle, null);
		try {
			Method label = item.getClass().getMethod("getLabel"); //$NON-NLS-1$
			if (label.getReturnType() == String.class) {
				return (String) label.invoke(item);
			}
		} catch (NoSuchMethodException e) {
			// no label: the name below
		} catch (IllegalAccessException | InvocationTargetException e) {
			throw new TeamRepositoryException(e);
		}
		Object name = ItemType.of(item).get("name"); //$NON-NLS-1$
		return name == null ? null : name.toString();
	}
}
