/*
 * Declares the id and display name shared by all planning configuration elements.
 */
package com.ibm.team.apt.internal.common.plantype;

/**
 * An element of a project area's planning configuration, known by its id.
 */
public interface IConfigurationElement
{
	String getId();

	String getDisplayName();
}
