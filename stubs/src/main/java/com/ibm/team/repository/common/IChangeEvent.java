// Stand-in for the team platform's change event: a stored record of a change to an item, for feeds and change logs.
package com.ibm.team.repository.common;

import com.ibm.team.process.common.IProcessAreaHandle;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import standin.ChangeEventService;
import standin.ItemType;

public interface IChangeEvent extends IItem {

	IItemType ITEM_TYPE = ItemType.create("ChangeEvent", "com.ibm.team.repository", IChangeEvent.class, IItemHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	/** Makes new change events (not yet saved). */
	Factory FACTORY = ChangeEventService::newInstance;

	interface Factory {

		/**
		 * A new change event of the item (none when null), at the current time, by the user of
		 * the current request.
		 */
		IChangeEvent newInstance(IItem item);
	}

	/** The changed item, or null. */
	IItemHandle getItem();

	void setItem(IItemHandle item);

	/** The namespace of the changed item's type. */
	void setOwnerNamespace(String namespace);

	String getCategory();

	void setCategory(String category);

	void setTitle(String title);

	void setDescription(String description);

	void setProcessArea(IProcessAreaHandle processArea);

	void setAuthor(IContributorHandle author);

	void setContributors(IContributorHandle[] contributors);

	void setPriority(Integer priority);

	/** When the change happened. */
	Date getTime();

	/** The text stored under the key, or null. */
	default String getStringExtension(String key) {
		Map<?, ?> extensions = (Map<?, ?>) ItemType.of(this).get("stringExtensions"); //$NON-NLS-1$
		return extensions == null ? null : (String) extensions.get(key);
	}

	default void setStringExtension(String key, String value) {
		Map<?, ?> old = (Map<?, ?>) ItemType.of(this).get("stringExtensions"); //$NON-NLS-1$
		Map<Object, Object> extensions = old == null ? new HashMap<Object, Object>() : new HashMap<Object, Object>(old);
		extensions.put(key, value);
		ItemType.of(this).set("stringExtensions", extensions); //$NON-NLS-1$
	}
}
