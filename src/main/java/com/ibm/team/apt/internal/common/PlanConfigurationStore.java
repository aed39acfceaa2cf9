/*
 * Reads and writes a plan's ranking mode and its execution-item loading flag as string values
 * under fixed keys of an IStore. Each getter reads the store afresh, so every change through the
 * setters or the store itself is seen at once.
 */
package com.ibm.team.apt.internal.common;

/**
 * The settings of a plan in its store: how the plan ranks its items and whether it always loads
 * the execution items (the children of its top-level items).
 */
public class PlanConfigurationStore
{
	private static final String RANKING_MODE = "rankingMode"; //$NON-NLS-1$
	private static final String ALWAYS_LOAD_EXECUTION_ITEMS = "alwaysLoadExecutionItems"; //$NON-NLS-1$

	private final IStore fStore;

	public PlanConfigurationStore(IStore store)
	{
		fStore = store;
	}

	/**
	 * The ranking mode, e.g. "explicit", or null when the plan has none.
	 */
	public String getRankingMode()
	{
		return fStore.get(RANKING_MODE);
	}

	public void setRankingMode(String rankingMode)
	{
		fStore.put(RANKING_MODE, rankingMode);
	}

	public boolean isAlwaysLoadExecutionItems()
	{
		// parseBoolean gives false for null or any text other than "true" in any case, so an unset
		// key reads as false.
		return Boolean.parseBoolean(fStore.get(ALWAYS_LOAD_EXECUTION_ITEMS));
	}

	public void setAlwaysLoadExecutionItems(boolean alwaysLoadExecutionItems)
	{
		// Stored as the text "true" or "false", which the getter above reads back.
		fStore.put(ALWAYS_LOAD_EXECUTION_ITEMS, Boolean.toString(alwaysLoadExecutionItems));
	}
}
