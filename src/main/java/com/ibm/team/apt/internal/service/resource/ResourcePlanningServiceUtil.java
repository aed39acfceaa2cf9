/*
 * Helpers for resource planning queries and capacity computations: adapters that feed item ids
 * into a query in-list value source, and a factory for compute capacity contexts identified by
 * their creation time.
 */
package com.ibm.team.apt.internal.service.resource;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.team.apt.common.resource.IResourcePlanningService;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.ast.IInListValueSource;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

public class ResourcePlanningServiceUtil {

	/**
	 * Wraps the array in an item list and delegates to the Iterable version.
	 */
	static <T extends IItemHandle> IInListValueSource<UUID> asInListValueSource(T[] handles) {
		return asInListValueSource(new ItemArrayList<T>(Arrays.asList(handles)));
	}

	/**
	 * The iterator is taken once, when the source is created, so the returned source can be walked
	 * only once; next yields each handle's item id.
	 */
	static <T extends IItemHandle> IInListValueSource<UUID> asInListValueSource(final Iterable<T> handles) {
		final Iterator<T> iterator = handles.iterator();
		return new IInListValueSource<UUID>() {
			public boolean hasNext() throws TeamRepositoryException {
				return iterator.hasNext();
			}

			@Override
			public UUID next() throws TeamRepositoryException {
				return iterator.next().getItemId();
			}
		};
	}

	/**
	 * Same single-pass adapter as above, for ids that are already UUIDs and are passed through
	 * unchanged.
	 */
	static IInListValueSource<UUID> asInListValueSourceUUIDs(final Iterable<UUID> handles) {
		final Iterator<UUID> iterator = handles.iterator();
		return new IInListValueSource<UUID>() {
			public boolean hasNext() throws TeamRepositoryException {
				return iterator.hasNext();
			}

			@Override
			public UUID next() throws TeamRepositoryException {
				return iterator.next();
			}
		};
	}

	public static IResourcePlanningService.ComputeCapacityContext createComputeCapacityContext() {
		return new SimpleComputeCapacityContext();
	}

	private static class SimpleComputeCapacityContext implements IResourcePlanningService.ComputeCapacityContext {

		/**
		 * Formats the creation time as two-digit year, month and day, an underscore, then hours,
		 * minutes, seconds and milliseconds.
		 */
		private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyMMdd_HHmmssSSS"); //$NON-NLS-1$
		private final String fContextId;

		public SimpleComputeCapacityContext() {
			fContextId= DATE_FORMAT.format(new Date());
		}

		public String getContextId() {
			return fContextId;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((fContextId == null) ? 0 : fContextId.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			SimpleComputeCapacityContext other = (SimpleComputeCapacityContext) obj;
			if (fContextId == null) {
				if (other.fContextId != null)
					return false;
			} else if (!fContextId.equals(other.fContextId))
				return false;
			return true;
		}

	}
}
