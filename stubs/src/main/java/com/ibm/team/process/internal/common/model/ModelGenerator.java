// Stand-in for the process component's builder of process specification models: scans the XML text and keeps element offsets.
package com.ibm.team.process.internal.common.model;

import com.ibm.team.process.internal.common.model.specification.ConfigurationDataElement;
import com.ibm.team.process.internal.common.model.specification.DataElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the element tree in one left-to-right scan for '<'. Comments, processing instructions,
 * CDATA and other declarations are jumped over. End tags pop a stack and must match the open
 * qualified name. Start tags create an element, copy the parent's namespace scope and add their
 * own xmlns declarations. The element, qualified-name and scope stacks are pushed and popped
 * together, so they stay the same size. Character data between tags is never read.
 */
public class ModelGenerator {

	private final Map<String, Object> fDirectives = new HashMap<String, Object>();

	/** A generator of the elements of the model. */
	public ModelGenerator(ProcessSpecificationModel model) {
	}

	public void setDirective(String directive, Object value) {
		fDirectives.put(directive, value);
	}

	/**
	 * The root element of the text. Comments, processing instructions, CDATA and character data
	 * are skipped. Throws IllegalArgumentException when the text is not well-formed.
	 */
	public AbstractElement generate(String xml) {
		boolean offsets = Boolean.TRUE.equals(fDirectives.get(ElementBuilderDirectives.COMPUTE_ELEMENT_OFFSETS));
		Deque<AbstractElement> open = new ArrayDeque<AbstractElement>();
		Deque<String> qualifiedNames = new ArrayDeque<String>();
		Deque<Map<String, String>> scopes = new ArrayDeque<Map<String, String>>();
		AbstractElement root = null;
		int i = 0;
		while ((i = xml.indexOf('<', i)) >= 0) {
			if (xml.startsWith("<!--", i)) { //$NON-NLS-1$
				i = after(xml, "-->", i); //$NON-NLS-1$
			} else if (xml.startsWith("<?", i)) { //$NON-NLS-1$
				i = after(xml, "?>", i); //$NON-NLS-1$
			} else if (xml.startsWith("<![CDATA[", i)) { //$NON-NLS-1$
				i = after(xml, "]]>", i); //$NON-NLS-1$
			} else if (xml.startsWith("<!", i)) { //$NON-NLS-1$
				i = after(xml, ">", i); //$NON-NLS-1$
			} else if (xml.startsWith("</", i)) { //$NON-NLS-1$
				int end = after(xml, ">", i); //$NON-NLS-1$
				String name = xml.substring(i + 2, end - 1).trim();
				if (open.isEmpty() || !qualifiedNames.pop().equals(name)) {
					throw malformed("Unexpected end tag " + name, i); //$NON-NLS-1$
				}
				open.pop().fEndOffset = offsets ? end : -1;
				scopes.pop();
				i = end;
			} else {
				if (root != null && open.isEmpty()) {
					throw malformed("A second root element", i); //$NON-NLS-1$
				}
				int start = i;
				int nameEnd = i + 1;
				while (nameEnd < xml.length() && !Character.isWhitespace(xml.charAt(nameEnd)) && "/>".indexOf(xml.charAt(nameEnd)) < 0) { //$NON-NLS-1$
					nameEnd++;
				}
				String qualifiedName = xml.substring(i + 1, nameEnd);
				Map<String, String> attributes = new HashMap<String, String>();
				i = attributes(xml, nameEnd, attributes);
				boolean empty = xml.charAt(i) == '/';
				i = after(xml, ">", i); //$NON-NLS-1$
				Map<String, String> scope = new HashMap<String, String>(scopes.isEmpty() ? new HashMap<String, String>() : scopes.peek());
				for (Map.Entry<String, String> attribute : attributes.entrySet()) {
					if (attribute.getKey().equals("xmlns")) { //$NON-NLS-1$
						scope.put("", attribute.getValue()); //$NON-NLS-1$
					} else if (attribute.getKey().startsWith("xmlns:")) { //$NON-NLS-1$
						scope.put(attribute.getKey().substring(6), attribute.getValue());
					}
				}
				int colon = qualifiedName.indexOf(':');
				// open.size() == 1 means the parent is the root, so project-configuration is only
				// recognized as a child of the root; for example, <process><project-configuration>
				// gives a ProjectConfigurationElement.
				AbstractElement element = create(qualifiedName.substring(colon + 1), open.peek(), open.size() == 1);
				element.fNamespaceURI = scope.get(colon < 0 ? "" : qualifiedName.substring(0, colon)); //$NON-NLS-1$
				element.fAttributes.putAll(attributes);
				element.fStartOffset = offsets ? start : -1;
				if (open.isEmpty()) {
					root = element;
				} else {
					open.peek().fChildren.add(element);
				}
				// A self-closing tag ends at the '>' just passed and is never pushed.
				if (empty) {
					element.fEndOffset = offsets ? i : -1;
				} else {
					open.push(element);
					qualifiedNames.push(qualifiedName);
					scopes.push(scope);
				}
			}
		}
		if (!open.isEmpty()) {
			throw malformed("Unclosed element " + qualifiedNames.peek(), xml.length()); //$NON-NLS-1$
		}
		return root;
	}

	/** The element of the specification model the name stands for under the parent. */
	private static AbstractElement create(String name, AbstractElement parent, boolean underRoot) {
		AbstractElement element;
		if (name.equals("project-configuration") && underRoot) { //$NON-NLS-1$
			element = new ProjectConfigurationElement();
		} else if (name.equals("data") && parent instanceof ProjectConfigurationElement) { //$NON-NLS-1$
			element = new DataElement();
		} else if (name.equals("configuration-data") && parent instanceof DataElement) { //$NON-NLS-1$
			element = new ConfigurationDataElement();
		} else {
			element = new Element();
		}
		element.fName = name;
		return element;
	}

	/** Reads the attributes from the index on; the index of the '/' or '&gt;' that ends the tag. */
	private static int attributes(String xml, int i, Map<String, String> attributes) {
		while (true) {
			while (i < xml.length() && Character.isWhitespace(xml.charAt(i))) {
				i++;
			}
			if (i >= xml.length()) {
				throw malformed("Unclosed tag", i); //$NON-NLS-1$
			}
			char c = xml.charAt(i);
			if (c == '>' || c == '/') {
				return i;
			}
			int equals = xml.indexOf('=', i);
			if (equals < 0) {
				throw malformed("An attribute without a value", i); //$NON-NLS-1$
			}
			String name = xml.substring(i, equals).trim();
			int quote = equals + 1;
			while (quote < xml.length() && Character.isWhitespace(xml.charAt(quote))) {
				quote++;
			}
			if (quote >= xml.length() || (xml.charAt(quote) != '"' && xml.charAt(quote) != '\'')) {
				throw malformed("An attribute value without quotes", quote); //$NON-NLS-1$
			}
			int close = xml.indexOf(xml.charAt(quote), quote + 1);
			if (close < 0) {
				throw malformed("An unclosed attribute value", quote); //$NON-NLS-1$
			}
			attributes.put(name, decode(xml.substring(quote + 1, close)));
			i = close + 1;
		}
	}

	/** The value with its character and entity references replaced. */
	private static String decode(String value) {
		StringBuilder result = new StringBuilder(value.length());
		int i = 0;
		int amp;
		while ((amp = value.indexOf('&', i)) >= 0) {
			int semicolon = value.indexOf(';', amp);
			if (semicolon < 0) {
				throw malformed("An unclosed reference", amp); //$NON-NLS-1$
			}
			result.append(value, i, amp);
			String entity = value.substring(amp + 1, semicolon);
			switch (entity) {
			case "lt": result.append('<'); break; //$NON-NLS-1$
			case "gt": result.append('>'); break; //$NON-NLS-1$
			case "amp": result.append('&'); break; //$NON-NLS-1$
			case "quot": result.append('"'); break; //$NON-NLS-1$
			case "apos": result.append('\''); break; //$NON-NLS-1$
			default:
				if (!entity.startsWith("#")) { //$NON-NLS-1$
					throw malformed("An unknown entity " + entity, amp); //$NON-NLS-1$
				}
				boolean hex = entity.startsWith("#x"); //$NON-NLS-1$
				// For example, &#65; and &#x41; both append 'A'.
				result.appendCodePoint(Integer.parseInt(entity.substring(hex ? 2 : 1), hex ? 16 : 10));
			}
			i = semicolon + 1;
		}
		return result.append(value, i, value.length()).toString();
	}

	private static int after(String xml, String token, int from) {
		int index = xml.indexOf(token, from);
		if (index < 0) {
			throw malformed("Missing " + token, from); //$NON-NLS-1$
		}
		return index + token.length();
	}

	private static IllegalArgumentException malformed(String problem, int offset) {
		return new IllegalArgumentException(problem + " at offset " + offset); //$NON-NLS-1$
	}

	/** Any other element. */
	private static final class Element extends AbstractElement {
	}
}
