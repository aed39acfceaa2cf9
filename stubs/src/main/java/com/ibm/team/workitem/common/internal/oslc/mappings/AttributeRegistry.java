// Stand-in for the work item component's OSLC registry of attributes by resource type, their namespaces and the resource types of item types.
package com.ibm.team.workitem.common.internal.oslc.mappings;

import com.ibm.team.calm.foundation.common.CustomNamespaceContext;
import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.oslc.JazzIdentifiers;
import com.ibm.team.calm.foundation.common.oslc.OSLCCoreIdentifiers;
import com.ibm.team.calm.foundation.common.oslc.RDFIdentifiers;
import com.ibm.team.calm.foundation.common.oslc.Version;
import com.ibm.team.repository.common.IItemType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import standin.Server;

/**
 * Declared in plugin.xml:
 * <pre>
 * &lt;extension point="com.ibm.team.workitem.common.oslcAttributes"&gt;
 *   &lt;namespace prefix="..." uri="..."/&gt;
 *   &lt;type id="plan" itemInterface="...IIterationPlanRecord"/&gt;
 *   &lt;attribute type="plan" id="teamArea" [internalId="..."] [attributeType="..."] property="prefix:name"/&gt;
 *   &lt;linkAttribute type="plan" id="..." linkType="..." end="target|source" property="prefix:name" [referenceName="..."]/&gt;
 * &lt;/extension&gt;
 * </pre>
 * The prefixes rdf, rdfs, dcterms, oslc, acc and trs are known without a declaration.
 */
public final class AttributeRegistry {

	public static final String ATTRIBUTES_POINT = "com.ibm.team.workitem.common.oslcAttributes"; //$NON-NLS-1$

	private static AttributeRegistry fgInstance;

	private final Server fServer;
	private final Map<String, String> fNamespaces = new LinkedHashMap<String, String>();
	private final Map<IItemType, String> fTypes = new LinkedHashMap<IItemType, String>();
	private final Map<String, List<IAttributeDescriptor>> fAttributes = new LinkedHashMap<String, List<IAttributeDescriptor>>();

	private AttributeRegistry(Server server) {
		fServer = server;
		fNamespaces.put("rdf", RDFIdentifiers.NAMESPACE); //$NON-NLS-1$
		fNamespaces.put("rdfs", "http://www.w3.org/2000/01/rdf-schema#"); //$NON-NLS-1$ //$NON-NLS-2$
		fNamespaces.put("dcterms", "http://purl.org/dc/terms/"); //$NON-NLS-1$ //$NON-NLS-2$
		fNamespaces.put("oslc", "http://open-services.net/ns/core#"); //$NON-NLS-1$ //$NON-NLS-2$
		fNamespaces.put("acc", OSLCCoreIdentifiers.ACCESS_CONTEXT_NAMESPACE); //$NON-NLS-1$
		fNamespaces.put("trs", JazzIdentifiers.TRS_NAMESPACE); //$NON-NLS-1$
		List<Element> elements = server.getExtensions(ATTRIBUTES_POINT);
		for (Element element : elements) {
			if (element.getNodeName().equals("namespace")) { //$NON-NLS-1$
				fNamespaces.put(element.getAttribute("prefix"), element.getAttribute("uri")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		for (Element element : elements) {
			String type = element.getAttribute("type"); //$NON-NLS-1$
			String id = element.getAttribute("id"); //$NON-NLS-1$
			if (element.getNodeName().equals("type")) { //$NON-NLS-1$
				fTypes.put(itemType(element.getAttribute("itemInterface")), id); //$NON-NLS-1$
			} else if (element.getNodeName().equals("attribute")) { //$NON-NLS-1$
				String internalId = element.getAttribute("internalId"); //$NON-NLS-1$
				add(type, new EMFAttributeDescriptor(id, internalId.isEmpty() ? id : internalId, element.getAttribute("attributeType"), property(element))); //$NON-NLS-1$
			} else if (element.getNodeName().equals("linkAttribute")) { //$NON-NLS-1$
				String referenceName = element.getAttribute("referenceName"); //$NON-NLS-1$
				add(type, new LinkAttributeDescriptor(id, referenceName.isEmpty() ? id : referenceName, property(element), element.getAttribute("linkType"), //$NON-NLS-1$
						!element.getAttribute("end").equals("source"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	private void add(String type, IAttributeDescriptor descriptor) {
		fAttributes.computeIfAbsent(type, t -> new ArrayList<IAttributeDescriptor>()).add(descriptor);
	}

	private Property property(Element element) {
		String name = element.getAttribute("property"); //$NON-NLS-1$
		int colon = name.indexOf(':');
		String namespace = colon < 0 ? null : fNamespaces.get(name.substring(0, colon));
		if (namespace == null) {
			throw new IllegalStateException("No namespace for the property " + name); //$NON-NLS-1$
		}
		return new Property(namespace, name.substring(colon + 1));
	}

	private static IItemType itemType(String itemInterface) {
		return standin.ItemType.forInterface(itemInterface);
	}

	/** The registry of the running server. */
	public static synchronized AttributeRegistry getInstance() {
		Server server = Server.current();
		if (fgInstance == null || fgInstance.fServer != server) {
			fgInstance = new AttributeRegistry(server);
		}
		return fgInstance;
	}

	/** The prefixes of all namespaces, whatever the type and version. */
	public CustomNamespaceContext getNamespaceContext(String type, Version version) {
		return new CustomNamespaceContext(fNamespaces);
	}

	/** The attributes of the resource type, in their declared order. */
	public List<IAttributeDescriptor> getAttributes(String type) {
		List<IAttributeDescriptor> attributes = fAttributes.get(type);
		return attributes == null ? new ArrayList<IAttributeDescriptor>() : attributes;
	}

	/** The attribute of the resource type with the property, or null. */
	public IAttributeDescriptor getAttribute(String type, Property property, Version version) {
		for (IAttributeDescriptor attribute : getAttributes(type)) {
			if (attribute.getProperty(version).equals(property)) {
				return attribute;
			}
		}
		return null;
	}

	/** The resource type of the items of the item type, or null. */
	String getType(IItemType itemType) {
		return fTypes.get(itemType);
	}
}
