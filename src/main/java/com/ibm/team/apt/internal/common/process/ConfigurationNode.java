/*
 * Holds a named element with ordered attributes and child elements. It is built either by hand
 * through setAttribute and addChild, or from XML by parse, which sets up a DOM parser and converts
 * the root recursively with fromElement. Only element children and non-namespace attributes
 * survive the conversion. find searches any INode tree depth first.
 */
package com.ibm.team.apt.internal.common.process;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A configuration element held in memory: read from XML text or made by code.
 */
public class ConfigurationNode implements INode
{
	private final String fName;
	/**
	 * Insertion order is kept, so attributes stay in document order; a name set twice keeps its
	 * first position with the new value.
	 */
	private final Map<String, String> fAttributes = new LinkedHashMap<String, String>();
	private final List<INode> fChildren = new ArrayList<INode>();

	public ConfigurationNode(String name)
	{
		fName = name;
	}

	/**
	 * Parses the XML text; the result is its root element.
	 */
	public static ConfigurationNode parse(String xml) throws TeamRepositoryException
	{
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// the text may come from a client (a shared plan mode): no document types or entities
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			// errors are thrown, not printed
			builder.setErrorHandler(new DefaultHandler());
			return fromElement(builder.parse(new InputSource(new StringReader(xml))).getDocumentElement());
		} catch (Exception e) {
			throw new TeamRepositoryException("Cannot read the configuration: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}

	public static ConfigurationNode fromElement(Element element)
	{
		ConfigurationNode result = new ConfigurationNode(element.getTagName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			// Drops every attribute whose name starts with xmlns, which covers namespace
			// declarations such as xmlns and xmlns:p.
			if (!attribute.getNodeName().startsWith("xmlns")) { //$NON-NLS-1$
				result.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
			}
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Text, comments and processing instructions are skipped, so any text content of an
			// element is lost.
			if (child instanceof Element) {
				result.addChild(fromElement((Element) child));
			}
		}
		return result;
	}

	public String getName()
	{
		return fName;
	}

	public String getAttribute(String name)
	{
		return fAttributes.get(name);
	}

	public ConfigurationNode setAttribute(String name, String value)
	{
		// Setting null removes the attribute, which keeps getAttribute's rule that null means
		// absent; returning this allows chained calls.
		if (value == null) {
			fAttributes.remove(name);
		} else {
			fAttributes.put(name, value);
		}
		return this;
	}

	public INode[] getChildren()
	{
		// A new array on each call, so changing it does not change the node's children.
		return fChildren.toArray(new INode[fChildren.size()]);
	}

	public void addChild(INode child)
	{
		fChildren.add(child);
	}

	/**
	 * The first element of the name, this one or one below it, depth first; null when there is
	 * none.
	 */
	public static INode find(INode node, String name)
	{
		// Pre-order: a node is checked before its children, and the first child's subtree before
		// the next child. For a root with children a, which holds an x, and x, find(root, "x")
		// returns the x inside a.
		if (name.equals(node.getName())) {
			return node;
		}
		for (INode child : node.getChildren()) {
			INode result = find(child, name);
			if (result != null) {
				return result;
			}
		}
		return null;
	}
}
