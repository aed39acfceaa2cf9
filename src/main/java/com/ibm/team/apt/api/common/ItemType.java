/*
 * Enumerates the kinds the planning web UI names in handles. Each constant gets its namespace, its
 * name and a qualified name of class, namespace and name when it is created. UIItemHandle writes
 * the qualified name as a handle's first segment, and fromString maps that text back by comparing
 * it with every constant in declaration order. Text that matches no constant maps to $UNKNOWN
 * instead of failing, so each caller decides whether an unknown kind is an error.
 */
package com.ibm.team.apt.api.common;

/**
 * The kinds of things the planning web UI refers to. Repository items have the class "item" and
 * the namespace and name of their item type; the other kinds have the class "object". The
 * qualified name is <code>class:namespace:name</code>.
 */
public enum ItemType {

	/**
	 * Fallback of fromString for unmatched text. Its own qualified name,
	 * object:com.ibm.team.apt:Unknown, also maps back to it, and UIItemHandle.fromHandle accepts
	 * that text as a known kind.
	 */
	$UNKNOWN(false, "com.ibm.team.apt", "Unknown"), //$NON-NLS-1$ //$NON-NLS-2$

	// repository items
	Contributor(true, "com.ibm.team.repository", "Contributor"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * A true first argument selects the item class, so this qualified name is
	 * item:com.ibm.team.process:ProcessArea.
	 */
	ProcessArea(true, "com.ibm.team.process", "ProcessArea"), //$NON-NLS-1$ //$NON-NLS-2$
	ProjectArea(true, "com.ibm.team.process", "ProjectArea"), //$NON-NLS-1$ //$NON-NLS-2$
	TeamArea(true, "com.ibm.team.process", "TeamArea"), //$NON-NLS-1$ //$NON-NLS-2$
	DevelopmentLine(true, "com.ibm.team.process", "DevelopmentLine"), //$NON-NLS-1$ //$NON-NLS-2$
	Iteration(true, "com.ibm.team.process", "Iteration"), //$NON-NLS-1$ //$NON-NLS-2$
	IterationType(true, "com.ibm.team.process", "IterationType"), //$NON-NLS-1$ //$NON-NLS-2$
	WorkItem(true, "com.ibm.team.workitem", "WorkItem"), //$NON-NLS-1$ //$NON-NLS-2$
	Category(true, "com.ibm.team.workitem", "Category"), //$NON-NLS-1$ //$NON-NLS-2$
	Attribute(true, "com.ibm.team.workitem", "Attribute"), //$NON-NLS-1$ //$NON-NLS-2$
	Deliverable(true, "com.ibm.team.workitem", "Deliverable"), //$NON-NLS-1$ //$NON-NLS-2$
	Link(true, "com.ibm.team.links", "Link"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The constant's name and its item type name differ. Handles carry
	 * item:com.ibm.team.apt:IterationPlanRecord, so renaming the constant leaves handle values
	 * unchanged, while changing the string makes values with the old text map to $UNKNOWN.
	 */
	PlanRecord(true, "com.ibm.team.apt", "IterationPlanRecord"), //$NON-NLS-1$ //$NON-NLS-2$
	WikiPage(true, "com.ibm.team.apt", "WikiPage"), //$NON-NLS-1$ //$NON-NLS-2$
	ContributorAbsence(true, "com.ibm.team.apt", "ContributorAbsence"), //$NON-NLS-1$ //$NON-NLS-2$
	WorkResourceDetails(true, "com.ibm.team.apt", "WorkResourceDetails"), //$NON-NLS-1$ //$NON-NLS-2$

	// work item kinds that are no items
	WorkItemType(false, "com.ibm.team.workitem", "WorkItemType"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * A false first argument selects the object class, e.g.
	 * object:com.ibm.team.workitem:WorkflowInfo, so the class keeps these kinds apart from item
	 * kinds of the same namespace.
	 */
	WorkflowInfo(false, "com.ibm.team.workitem", "WorkflowInfo"), //$NON-NLS-1$ //$NON-NLS-2$
	WorkflowState(false, "com.ibm.team.workitem", "WorkflowState"), //$NON-NLS-1$ //$NON-NLS-2$
	WorkflowAction(false, "com.ibm.team.workitem", "WorkflowAction"), //$NON-NLS-1$ //$NON-NLS-2$
	WorkflowResolution(false, "com.ibm.team.workitem", "WorkflowResolution"), //$NON-NLS-1$ //$NON-NLS-2$
	WorkflowStateGroup(false, "com.ibm.team.workitem", "WorkflowStateGroup"), //$NON-NLS-1$ //$NON-NLS-2$
	EnumerationElement(false, "com.ibm.team.workitem", "EnumerationElement"), //$NON-NLS-1$ //$NON-NLS-2$
	StateTransition(false, "com.ibm.team.workitem", "StateTransition"), //$NON-NLS-1$ //$NON-NLS-2$
	ContributesToRelease(false, "com.ibm.team.workitem", "ContributesToRelease"), //$NON-NLS-1$ //$NON-NLS-2$
	LinkType(false, "com.ibm.team.links", "LinkType"), //$NON-NLS-1$ //$NON-NLS-2$
	TeamAreaPath(false, "com.ibm.team.process", "TeamAreaPath"), //$NON-NLS-1$ //$NON-NLS-2$

	// planning kinds
	ItemCollection(false, "com.ibm.team.apt", "ItemCollection"), //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Every qualified name must stay distinct, since fromString returns the first constant that
	 * matches.
	 */
	ItemHierarchy(false, "com.ibm.team.apt", "ItemHierarchy"), //$NON-NLS-1$ //$NON-NLS-2$
	ItemMapping(false, "com.ibm.team.apt", "ItemMapping"), //$NON-NLS-1$ //$NON-NLS-2$
	PlanTypeDesc(false, "com.ibm.team.apt", "PlanTypeDesc"), //$NON-NLS-1$ //$NON-NLS-2$
	PlanModeDesc(false, "com.ibm.team.apt", "PlanModeDesc"), //$NON-NLS-1$ //$NON-NLS-2$
	ViewModeDesc(false, "com.ibm.team.apt", "ViewModeDesc"), //$NON-NLS-1$ //$NON-NLS-2$
	GroupModeDesc(false, "com.ibm.team.apt", "GroupModeDesc"), //$NON-NLS-1$ //$NON-NLS-2$
	SortModeDesc(false, "com.ibm.team.apt", "SortModeDesc"), //$NON-NLS-1$ //$NON-NLS-2$
	FilterDesc(false, "com.ibm.team.apt", "FilterDesc"), //$NON-NLS-1$ //$NON-NLS-2$
	PlanCheckDesc(false, "com.ibm.team.apt", "PlanCheckDesc"), //$NON-NLS-1$ //$NON-NLS-2$
	SchedulerDesc(false, "com.ibm.team.apt", "SchedulerDesc"), //$NON-NLS-1$ //$NON-NLS-2$
	SharedPlanModeDesc(false, "com.ibm.team.apt", "SharedPlanModeDesc"), //$NON-NLS-1$ //$NON-NLS-2$
	PlanningAttributeDesc(false, "com.ibm.team.apt", "PlanningAttributeDesc"), //$NON-NLS-1$ //$NON-NLS-2$
	PlanEditorTabContribution(false, "com.ibm.team.apt", "PlanEditorTabContribution"), //$NON-NLS-1$ //$NON-NLS-2$
	LeanPlanView(false, "com.ibm.team.apt", "LeanPlanView"), //$NON-NLS-1$ //$NON-NLS-2$
	ProcessNature(false, "com.ibm.team.apt", "ProcessNature"), //$NON-NLS-1$ //$NON-NLS-2$
	SnapshotType(false, "com.ibm.team.apt", "SnapshotType"), //$NON-NLS-1$ //$NON-NLS-2$
	GeneralConfiguration(false, "com.ibm.team.apt", "GeneralConfiguration"), //$NON-NLS-1$ //$NON-NLS-2$
	CALMServiceProvider(false, "com.ibm.team.apt", "CALMServiceProvider"), //$NON-NLS-1$ //$NON-NLS-2$
	ContributorWorkEnvironment(false, "com.ibm.team.apt", "ContributorWorkEnvironment"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * These are the class prefixes of the qualified name; fromString compares whole names, so
	 * changing either string changes every handle value of its kinds.
	 */
	private static final String ITEM_CLASS = "item"; //$NON-NLS-1$
	private static final String OBJECT_CLASS = "object"; //$NON-NLS-1$

	private final String fNamespace;
	private final String fName;
	private final String fQualifiedName;

	private ItemType(boolean item, String namespace, String name) {
		fNamespace = namespace;
		fName = name;
		// The ternary yields a String, so appending the char ':' concatenates text; Iteration, for
		// example, becomes item:com.ibm.team.process:Iteration.
		fQualifiedName = (item ? ITEM_CLASS : OBJECT_CLASS) + ':' + namespace + ':' + name;
	}

	/** The name; for a repository item, the name of its item type. */
	public String getName() {
		return fName;
	}

	/** The namespace; for a repository item, the namespace URI of its item type. */
	public String getNamespace() {
		return fNamespace;
	}

	/** <code>class:namespace:name</code>, e.g. <code>item:com.ibm.team.workitem:WorkItem</code>. */
	public String getQualifiedName() {
		return fQualifiedName;
	}

	/** The kind of the given qualified name, or $UNKNOWN. */
	public static ItemType fromString(String qualifiedName) {
		// Scans linearly, in declaration order, over a fresh array from values(). A null argument
		// matches nothing, because equals is called on each constant's name.
		for (ItemType type : values()) {
			if (type.fQualifiedName.equals(qualifiedName)) {
				return type;
			}
		}
		// Never throws or returns null, so callers such as UIItemHandle.fromHandle must check for
		// $UNKNOWN themselves.
		return $UNKNOWN;
	}
}
