/*
 * Holds one item of any type T together with a growable list of its descendants, which starts
 * empty and is filled through addDescendant.
 */
package com.ibm.team.apt.internal.service.tools;

import java.util.ArrayList;
import java.util.List;

public class GenericWorkItemDescendantsPair<T>
{
	private T fWorkItem;
	private List<T> fDescendants;

	public GenericWorkItemDescendantsPair()
	{
		this(null);
	}
	
	public GenericWorkItemDescendantsPair(T workItem)
	{
		fWorkItem = workItem;
		fDescendants = new ArrayList<T>();
	}

	public T getWorkItem()
	{
		return fWorkItem;
	}

	public void setWorkItem(T workItem)
	{
		fWorkItem = workItem;
	}

	public void addDescendant(T workItem)
	{
		fDescendants.add(workItem);
	}

	/**
	 * Returns the live list, so callers that change it change this pair.
	 */
	public List<T> getDescendants()
	{
		return fDescendants;
	}

}
