/*
 * WorkItemInfo holds one work item's planning data, read from a single row of a work item data
 * query. The nested Selector adds the query's columns in a fixed order, and adds a complexity
 * column only when it was given an attribute. When that attribute lives in an extension table,
 * updatePredicate then narrows the query with a key filter. createWorkItemInfo turns each result
 * row into an instance. Callers can then link instances into a parent/child tree, mark them
 * auxiliary and attach progress information.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.api.common.planning.IProgressInformationDetailed;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;

public class WorkItemInfo {
	
	/**
	 * Each index must equal the position at which Selector.select adds the matching element; for
	 * example, itemId is added first, so ITEM_ID_INDEX is 0.
	 */
	private static final int ITEM_ID_INDEX = 0; 
	private static final int STATE_ID_INDEX = 1;
	private static final int ESTIMATE_INDEX = 2;
	private static final int CORRECTED_ESTIMATE_INDEX = 3;
	private static final int TIME_SPENT = 4;
	private static final int STATE_INDEX = 5;
	private static final int WORK_ITEM_TYPE_INDEX = 6;
	private static final int CATEGORY = 7;
	private static final int ITERATION = 8;
	private static final int OWNER = 9;
	private static final int PROJECT_AREA = 10;
	/**
	 * Column 11 exists only when the Selector was built with a complexity attribute.
	 */
	private static final int COMPLEXITY_ATTR = 11;
	
	public static class Selector implements ISelector<WorkItemInfo> {
		
		/**
		 * When null, no complexity column is selected, and rows are read with only the first
		 * eleven columns.
		 */
		private IAttribute fAttribute;
		/**
		 * Set as a side effect of select when the attribute is stored in an extension table; it
		 * stays null for built-in attributes or when there is no attribute.
		 */
		private IPredicate fComplexityPredicate;

		public Selector(IAttribute attribute) {
			fAttribute = attribute;
		}
		public Selector() {
			this(null);
		}

		/**
		 * Must run before updatePredicate, because it is select that sets the complexity predicate
		 * that updatePredicate reads.
		 */
		public void select(IDataQuery query, BaseWorkItemQueryModel.WorkItemQueryModel model) {
			List<ISelectionElement> selection = new ArrayList<ISelectionElement>();
			// IMPORTANT: always use the constants to keep the attribute constants in sync
			// with the position in the data row as specified by the query.
			selection.add(model.itemId());	// ITEM_ID_INDEX
			selection.add(model.stateId());	// STATE_ID	
			selection.add(model.duration()); // ESTIMATE
			selection.add(model.correctedEstimate()); // CORRECTED_ESTIMATE
			selection.add(model.timeSpent()); // TIME_SPENT
			selection.add(model.internalState()); // STATE
			selection.add(model.workItemType()); // WORK_ITEM_TYPE
			selection.add(model.category().itemId());	// CATEGORY	
			selection.add(model.target().itemId());	// ITERATION	
			selection.add(model.owner().itemId());	// OWNER	
			selection.add(model.projectArea().itemId());	// PROJECT_AREA
			/*
			 * Complexity may either be a built-in attribute (owned by work item) or a custom attribute. 
			 * If custom, it will be retrieved from the extensions reference.
			 */
			if (fAttribute != null) {
				// Null comes back for a built-in identifier that is neither a field nor a
				// reference of the work item model, or for a custom type other than enumeration,
				// integer, long or duration.
				ISelectionElement selElement = processComplexAttribute(model);
				if (selElement == null)
					throw new IllegalArgumentException("Could not create selection element for complexity attribute.");
				selection.add(selElement);
			}

			// convert to selection query
			query.select(selection.toArray(new ISelectionElement[selection.size()]));
		}
		private ISelectionElement processComplexAttribute(BaseWorkItemQueryModel.WorkItemQueryModel model) {
			IField field = null;
			// A built-in attribute is looked up first among plain fields, then among references;
			// for a reference, the selected value is the referenced item's id.
			if (fAttribute.isBuiltIn()) {
				IDynamicItemQueryModel dynModel = IWorkItem.ITEM_TYPE.getQueryModel();
				List allFields = dynModel.getAllFields();
				List allReferences = dynModel.getAllReferences();
				if (allFields.contains(fAttribute.getIdentifier())) {
					field = dynModel.getField(fAttribute.getIdentifier());
				}
				else if (allReferences.contains(fAttribute.getIdentifier())) {
					field = dynModel.getReference(fAttribute.getIdentifier()).getField(IItem.ITEM_ID_PROPERTY);
				}
			}
			else if (AttributeTypes.isEnumerationAttributeType(fAttribute.getAttributeType())) {
				// The extension value column alone would match every extension of the item, so a
				// key-equals-identifier predicate is kept to tie the rows to this one attribute.
				field = model.stringExtensions().value();
				fComplexityPredicate = model.stringExtensions().key()._eq(fAttribute.getIdentifier());
			}
			else if ("integer".equals(fAttribute.getAttributeType())) {
				field = model.intExtensions().value();
				fComplexityPredicate = model.intExtensions().key()._eq(fAttribute.getIdentifier());
			}
			else if ("long".equals(fAttribute.getAttributeType())) {
				field = model.longExtensions().value();
				fComplexityPredicate = model.longExtensions().key()._eq(fAttribute.getIdentifier());
			}
			else if ("duration".equals(fAttribute.getAttributeType())) {
				// Duration values share the long extension table with long attributes, so both
				// branches select and filter the same columns.
				field = model.longExtensions().value();
				fComplexityPredicate = model.longExtensions().key()._eq(fAttribute.getIdentifier());	
			}
			// The cast assumes the chosen field can serve as a selection element; a null field is
			// returned as null.
			return (ISelectionElement)field;
		}
		
		/**
		 * Leaves the predicate unchanged unless select stored a complexity key filter, which is
		 * then ANDed onto the caller's predicate.
		 */
		public IPredicate updatePredicate(IPredicate predicate, List<Object> params, BaseWorkItemQueryModel.WorkItemQueryModel model) {
			if (fComplexityPredicate != null) {
				predicate = predicate._and(fComplexityPredicate);
			}
			return predicate;
		}

		/**
		 * The attribute decides whether column 11 is read, matching whether select added it.
		 */
		public WorkItemInfo createWorkItemInfo(IDataRow row) {
			if (fAttribute != null)
				return new WorkItemInfo(row, false);
			else
				return new WorkItemInfo(row, true);
		}
	}
	
	private IWorkItemHandle fHandle;
	/**
	 * False until setAuxiliary is called; the class never sets it on its own.
	 */
	private boolean fAuxiliary;
	private long fEstimate;
	private long fCorrectedEstimate;
	private long fTimeSpent;
	private Object fComplexity;
	private Identifier<IState> fState;
	private String fWorkItemType;
	private ICategoryHandle fCategory;
	private IIterationHandle fIteration;
	private IContributorHandle fOwner;
	private WorkItemInfo fParent;
	private List<WorkItemInfo> fChildren;
	private IProgressInformationDetailed fProgressInfo;

	private IProjectAreaHandle fProjectArea;

	private WorkItemInfo(IDataRow row, boolean noComplexity) {
		// The handle carries both the item id and the state id from the row, so it names that
		// particular state of the work item.
		fHandle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(row.getString(ITEM_ID_INDEX)), UUID.valueOf(row.getString(STATE_ID_INDEX)));
		fEstimate = row.getLong(ESTIMATE_INDEX);
		fCorrectedEstimate = row.getLong(CORRECTED_ESTIMATE_INDEX);
		fTimeSpent = row.getLong(TIME_SPENT);
		fState = Identifier.create(IState.class, row.getString(STATE_INDEX));
		fWorkItemType = row.getString(WORK_ITEM_TYPE_INDEX);
		String category = row.getString(CATEGORY);
		// A null or empty id string leaves the handle null; the handles here are created without a
		// state id.
		if (category != null && category.length() > 0)
			fCategory = (ICategoryHandle) ICategory.ITEM_TYPE.createItemHandle(UUID.valueOf(category), null);
		String iteration = row.getString(ITERATION);
		if (iteration != null && iteration.length() > 0)
			fIteration = (IIterationHandle) IIteration.ITEM_TYPE.createItemHandle(UUID.valueOf(iteration), null);
		String owner = row.getString(OWNER);
		if (owner != null && owner.length() > 0)
			 fOwner = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(owner), null);
		String projectArea = row.getString(PROJECT_AREA);
		if (projectArea != null && projectArea.length() > 0)
			fProjectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectArea), null);
		// The raw row value is kept as it is, so its type depends on the selected attribute
		// (string, integer or long).
		if (!noComplexity)
			fComplexity = row.getObject(COMPLEXITY_ATTR);
	}

	public IWorkItemHandle getHandle() {
		return fHandle;
	}
	
	public Identifier<IState> getState() {
		return fState;
	}
	
	public long getOriginalEstimate() {
		return fEstimate;
	}
	
	public long getCorrectedEstimate() {
		return fCorrectedEstimate;
	}
	
	/**
	 * A negative corrected estimate falls back to the original; for example, an estimate of 3600
	 * with a corrected value of -1 gives 3600, while a corrected value of 0 gives 0.
	 */
	public long getCurrentEstimate() {
		return (fCorrectedEstimate >= 0) ? fCorrectedEstimate : fEstimate;
	}
	
	public long getTimeSpent() {
		return fTimeSpent;
	}
	
	public Object getComplexity() {
		return fComplexity;
	}

	public String getWorkItemType() {
		return fWorkItemType;
	}

	public ICategoryHandle getCategory() {
		return fCategory;
	}

	public IIterationHandle getIteration() {
		return fIteration;
	}

	public IContributorHandle getOwner() {
		return fOwner;
	}

	public IProjectAreaHandle getProjectArea() {
		return fProjectArea;
	}

	public boolean isAuxiliary() {
		return fAuxiliary;
	}

	public void setAuxiliary(boolean auxiliary) {
		fAuxiliary = auxiliary;
	}
	
	public WorkItemInfo getParent() {
		return fParent;
	}
	
	public boolean hasChildren() {
		if (fChildren == null)
			return false;
		else
			return !fChildren.isEmpty();
	}
	
	/**
	 * Returns a read-only view, or an empty list when no child has been added.
	 */
	public List<WorkItemInfo> getChildren() {
		if (fChildren == null)
			return Collections.emptyList();
		else
			return Collections.unmodifiableList(fChildren);
	}
	
	public void addChild(WorkItemInfo child) {
		// The assert runs before any change, so a child that already has a parent fails it and
		// neither list nor parent is changed; each item can have only one parent.
		Assert.isTrue(child.fParent == null);
		if (fChildren == null)
			fChildren = new ArrayList<WorkItemInfo>(2);
		fChildren.add(child);
		// Setting the back link here keeps getParent consistent with the children list.
		child.fParent = this;
	}

	/**
	 * @param iteration
	 * @param categories
	 * @return true if this work item matches the iteration and category, false otherwise.
	 */
	public boolean matches(IIterationHandle iteration, ItemSet<ICategory> categories) {
		// If the item has no iteration or no category, the result is false whatever the arguments;
		// the iteration is compared by item id only.
		if (fIteration != null && fCategory != null) {
			if (fIteration.sameItemId(iteration) && categories.contains(fCategory))
				return true;
		}
		return false;
	}

	/**
	 * The new info replaces any earlier one; it is stored as given, and null clears it.
	 */
	public void attachProgressInfo(IProgressInformationDetailed info) {
		fProgressInfo = info;
	}

	public IProgressInformationDetailed getProgressInfo() {
		return fProgressInfo;
	}
}
