/*
 * Keeps string settings in a sorted map and converts them to and from java.util.Properties text.
 * Factory.createStore fills a new store from a repository content, which it reads whole through
 * the content service and decodes as UTF-8. get and put then work on the map, and toString writes
 * it back as text that Properties reads into the same keys and values. Outside the package,
 * FACTORY is the only way to get a store, since the constructors are package-private.
 */
package com.ibm.team.apt.internal.common;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.workitem.common.IAuditableCommon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Settings kept as text, e.g. in a plan's auxiliary data: keys with string values. The text
 * ({@link #toString()}) has one <code>key=value</code> line per setting, in the order of the keys
 * (the escapes of java.util.Properties).
 */
public interface IStore
{
	Factory FACTORY = new Factory();

	/**
	 * The value of the key, or null.
	 */
	String get(String key);

	/**
	 * Sets the value of the key; null removes it.
	 */
	void put(String key, String value);

	/**
	 * The store as text.
	 */
	String toString();

	final class Factory
	{
		Factory()
		{
		}

		/**
		 * A store with the settings of the content's text, empty when the content is null. The
		 * content is read through the content service that the auditable service gives as its
		 * peer.
		 */
		public IStore createStore(IContent content, IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException
		{
			Store store = new Store();
			// A null content skips the service entirely, so auditableCommon is not used in that
			// case.
			if (content != null) {
				IContentService contentService = (IContentService) auditableCommon.getPeer(IContentService.class);
				if (contentService == null) {
					throw new TeamRepositoryException("No content service to read the stored settings"); //$NON-NLS-1$
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				contentService.retrieveContent(content, bytes);
				store.read(bytes.toString(StandardCharsets.UTF_8));
			}
			return store;
		}
	}

	final class Store implements IStore
	{
		/**
		 * The TreeMap keeps the keys sorted, which gives toString its key order; a null key makes
		 * get or put throw.
		 */
		private final Map<String, String> fValues = new TreeMap<String, String>();

		Store()
		{
		}

		/**
		 * Merges the parsed settings into the map. When a key is repeated in the text, Properties
		 * keeps its last value.
		 */
		void read(String text) throws TeamRepositoryException
		{
			Properties properties = new Properties();
			try {
				properties.load(new StringReader(text));
			} catch (IOException e) {
				throw new TeamRepositoryException(e);
			}
			for (String key : properties.stringPropertyNames()) {
				fValues.put(key, properties.getProperty(key));
			}
		}

		public String get(String key)
		{
			return fValues.get(key);
		}

		public void put(String key, String value)
		{
			if (value == null) {
				fValues.remove(key);
			} else {
				fValues.put(key, value);
			}
		}

		@Override
		public String toString()
		{
			StringBuilder result = new StringBuilder();
			for (Map.Entry<String, String> entry : fValues.entrySet()) {
				result.append(escape(entry.getKey(), true)).append('=').append(escape(entry.getValue(), false)).append('\n');
			}
			return result.toString();
		}

		/**
		 * Escapes what java.util.Properties reads otherwise: backslashes, line ends, tabs, a
		 * value's leading blank, and the separators and comment marks in a key.
		 */
		private static String escape(String text, boolean key)
		{
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				switch (c) {
				// Backslashes are doubled because Properties reads a single one as the start of an
				// escape.
				case '\\':
					result.append("\\\\"); //$NON-NLS-1$
					break;
				case '\n':
					result.append("\\n"); //$NON-NLS-1$
					break;
				case '\r':
					result.append("\\r"); //$NON-NLS-1$
					break;
				case '\t':
					result.append("\\t"); //$NON-NLS-1$
					break;
				default:
					// Properties ends a key at an unescaped =, : or blank, and treats # or ! at a
					// line start as a comment, so keys escape all of them. A value loses only its
					// leading whitespace, so only its first blank is escaped: key a b with value '
					// x' is written as a\ b=\ x.
					if ((key && "=: #!".indexOf(c) >= 0) || (!key && i == 0 && c == ' ')) { //$NON-NLS-1$
						result.append('\\');
					}
					result.append(c);
				}
			}
			return result.toString();
		}
	}
}
