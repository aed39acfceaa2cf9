// Stand-in for the team server's extension registry: instances of the classes that plugin.xml contributes to extension points.
package standin;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

final class Extensions {

	/** The instances, by element of plugin.xml; each is made on first use. */
	private static final Map<Element, Object> fgInstances = new IdentityHashMap<Element, Object>();

	private Extensions() {
	}

	/** The instance of the element's <code>class</code>. */
	static synchronized <T> T instance(Element element, Class<T> type) {
		Object instance = fgInstances.get(element);
		if (instance == null) {
			instance = create(element, type);
			fgInstances.put(element, instance);
		}
		return type.cast(instance);
	}

	/** A new instance of the element's <code>class</code>. */
	static <T> T create(Element element, Class<T> type) {
		try {
			// Eclipse's createExecutableExtension loads the class through the contributing bundle
			// and hands initialization data to an IExecutableExtension. Here the class comes from
			// Class.forName and its no-argument constructor, and no initialization data is passed.
			return type.cast(Class.forName(element.getAttribute("class")).getDeclaredConstructor().newInstance()); //$NON-NLS-1$
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The instances of all the elements of the extension point. */
	static <T> List<T> instances(String point, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Element element : Server.current().getExtensions(point)) {
			result.add(instance(element, type));
		}
		return result;
	}

	/** The element of the extension point whose attribute has the value, or null. */
	static Element find(String point, String attribute, String value) {
		for (Element element : Server.current().getExtensions(point)) {
			if (element.getAttribute(attribute).equals(value)) {
				return element;
			}
		}
		return null;
	}
}
