/*
 * A snapshot type element whose name is simply its display name, with no other attributes.
 */
package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.apt.internal.common.process.INode;

/**
 * <code>&lt;snapshotType id name/&gt;</code>.
 */
public class SnapshotType extends ConfigurationElement implements ISnapshotType
{
	public SnapshotType(INode node)
	{
		super(node);
	}

	public String getName()
	{
		return getDisplayName();
	}
}
