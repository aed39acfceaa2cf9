/*
 * Base of the configuration elements that wrap a parsed node and read their values from its
 * attributes and children on demand, keeping nothing but the node. Subclasses use the protected
 * helpers to read text, booleans, ints, child lists and key-value parameters. They use resolve()
 * to look up the elements an id refers to through a Resolver; it fails with a
 * TeamRepositoryException that names this element. Identity is the runtime class plus the id, and
 * equal elements share a hash code.
 */
package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory.Resolver;
import com.ibm.team.apt.internal.common.process.INode;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

/**
 * A configuration element read from its node: the id is the attribute <code>id</code>, the display
 * name the attribute <code>name</code>. Two elements are equal when they are of the same class
 * and have the same id.
 */
public abstract class ConfigurationElement implements IConfigurationElement
{
	/**
	 * The only state. Every value, the id included, is read from it on each call, so nothing is
	 * cached here.
	 */
	private final INode fNode;

	protected ConfigurationElement(INode node)
	{
		fNode = node;
	}

	public String getId()
	{
		return fNode.getAttribute("id"); //$NON-NLS-1$
	}

	public String getDisplayName()
	{
		return fNode.getAttribute("name"); //$NON-NLS-1$
	}

	protected INode node()
	{
		return fNode;
	}

	protected String attribute(String name)
	{
		return fNode.getAttribute(name);
	}

	protected boolean booleanAttribute(String name)
	{
		// Boolean.parseBoolean gives true only for "true" in any case; null or any other text
		// gives false.
		return Boolean.parseBoolean(fNode.getAttribute(name));
	}

	protected static int intAttribute(INode node, String name, int defaultValue)
	{
		String value = node.getAttribute(name);
		// A missing or empty value gives the default. Otherwise the value is trimmed before
		// parsing, so " 120 " gives 120; text that is no int makes parseInt throw
		// NumberFormatException.
		return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value.trim());
	}

	/**
	 * The child elements of the name, in their order.
	 */
	protected List<INode> children(String name)
	{
		return children(fNode, name);
	}

	protected static List<INode> children(INode node, String name)
	{
		// Matches the name exactly and by case, and keeps document order; the result is an empty
		// list, never null, when nothing matches.
		List<INode> result = new ArrayList<INode>();
		for (INode child : node.getChildren()) {
			if (name.equals(child.getName())) {
				result.add(child);
			}
		}
		return result;
	}

	/**
	 * The <code>&lt;parameter key value/&gt;</code> children of the node.
	 */
	protected static IParameter[] parameters(INode node)
	{
		// Gives an empty array when the node has no parameter children.
		return keyValues(node, "parameter").toArray(new IParameter[0]); //$NON-NLS-1$
	}

	/**
	 * The key and value of each child of the name.
	 */
	static List<Parameter> keyValues(INode node, String name)
	{
		List<Parameter> result = new ArrayList<Parameter>();
		for (INode child : children(node, name)) {
			// A missing key or value attribute becomes null in the Parameter.
			result.add(new Parameter(child.getAttribute("key"), child.getAttribute("value"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * The element of the type that the id refers to; throws when the id is missing or refers to
	 * none. The kind names the reference in the message.
	 */
	protected <T> T resolve(Resolver resolver, Class<T> type, String id, String kind) throws TeamRepositoryException
	{
		// Checked first so a missing reference gets its own message; for example, a planmode "p1"
		// with no group mode fails with: The planmode "p1" names no group mode.
		if (id == null || id.isEmpty()) {
			throw new TeamRepositoryException("The " + fNode.getName() + " \"" + getId() + "\" names no " + kind + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		T result = resolver.find(type, id);
		// A resolver answers null for an unknown id, and this turns that answer into an exception
		// that names the id.
		if (result == null) {
			throw new TeamRepositoryException("The " + fNode.getName() + " \"" + getId() + "\" refers to the unknown " + kind + " \"" + id + "\"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
		return result;
	}

	@Override
	public boolean equals(Object other)
	{
		// The runtime class must be exactly the same, so a subclass never equals its parent even
		// with the same id. String.valueOf turns a null id into "null", so the comparison never
		// fails on null.
		return other != null && other.getClass() == getClass() && String.valueOf(getId()).equals(((ConfigurationElement) other).getId());
	}

	@Override
	public int hashCode()
	{
		// Hashes the same String.valueOf text that equals compares, so equal elements hash alike.
		return String.valueOf(getId()).hashCode();
	}

	@Override
	public String toString()
	{
		// For example, "planmode p1".
		return fNode.getName() + ' ' + getId();
	}
}
