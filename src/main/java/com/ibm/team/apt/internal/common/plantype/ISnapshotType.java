/*
 * Declares a kind of plan snapshot, which has a name besides its id.
 */
package com.ibm.team.apt.internal.common.plantype;

/**
 * A kind of plan snapshot.
 */
public interface ISnapshotType extends IConfigurationElement
{
	String getName();
}
