/*
 * Declares a key and value of a process nature; Parameter implements it as well.
 */
package com.ibm.team.apt.internal.common.plantype;

/**
 * A key and value of a process nature.
 */
public interface IProperty
{
	String getKey();

	String getValue();
}
