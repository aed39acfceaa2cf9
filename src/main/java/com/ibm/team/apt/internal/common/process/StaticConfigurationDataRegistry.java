/*
 * Parses the bundled XML resource once into a map from configuration-data id to that entry's child
 * elements, and serves those lists as an INodeProvider. getInstance creates the single instance on
 * first use under a lock. The private constructor walks the parsed root and keeps only its
 * configuration-data children.
 */
package com.ibm.team.apt.internal.common.process;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The built-in planning configuration: the definitions every project area has unless its process
 * configuration defines an element of the same id. They are read once from
 * <code>builtin-configuration.xml</code> beside this class, which has the form of a project
 * configuration: <code>&lt;project-configuration&gt;&lt;configuration-data id&gt;</code>
 * elements<code>&lt;/configuration-data&gt;...</code>.
 */
public final class StaticConfigurationDataRegistry implements INodeProvider
{
	private static final String RESOURCE = "builtin-configuration.xml"; //$NON-NLS-1$

	/**
	 * Null until the first successful getInstance; a failed read leaves it null, so the next call
	 * tries again.
	 */
	private static StaticConfigurationDataRegistry fgInstance;

	private final Map<String, List<INode>> fData = new HashMap<String, List<INode>>();

	private StaticConfigurationDataRegistry(INode projectConfiguration)
	{
		// Children of the root other than configuration-data are skipped.
		for (INode data : projectConfiguration.getChildren()) {
			if ("configuration-data".equals(data.getName())) { //$NON-NLS-1$
				List<INode> elements = new ArrayList<INode>();
				for (INode element : data.getChildren()) {
					elements.add(element);
				}
				// When two entries have the same id, the later one replaces the earlier. The list
				// is unmodifiable because every caller gets the same one.
				fData.put(data.getAttribute("id"), Collections.unmodifiableList(elements)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Synchronized, so concurrent first calls parse the resource only once.
	 */
	public static synchronized StaticConfigurationDataRegistry getInstance()
	{
		if (fgInstance == null) {
			try (InputStream in = StaticConfigurationDataRegistry.class.getResourceAsStream(RESOURCE)) {
				if (in == null) {
					throw new IllegalStateException("Missing " + RESOURCE); //$NON-NLS-1$
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Reads all bytes before decoding them as UTF-8; the text then goes through the
				// same parse as any other configuration XML.
				in.transferTo(bytes);
				fgInstance = new StaticConfigurationDataRegistry(ConfigurationNode.parse(bytes.toString(StandardCharsets.UTF_8)));
			} catch (IOException | TeamRepositoryException e) {
				throw new IllegalStateException("Cannot read " + RESOURCE, e); //$NON-NLS-1$
			}
		}
		return fgInstance;
	}

	public List<INode> getNodes(String configurationDataId)
	{
		List<INode> result = fData.get(configurationDataId);
		// An unknown id gives an empty list, never null, as INodeProvider requires.
		return result != null ? result : Collections.<INode>emptyList();
	}
}
