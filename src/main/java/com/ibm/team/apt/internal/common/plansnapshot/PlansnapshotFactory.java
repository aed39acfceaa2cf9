/*
 * Creates new, empty plan snapshot items of each kind. Each method asks the item type constant on
 * the matching item interface to create an item, then casts the result to that interface. The only
 * instance is eINSTANCE, and the constructor is private, so every creation goes through it.
 */
package com.ibm.team.apt.internal.common.plansnapshot;

/**
 * Makes new snapshot items.
 */
public final class PlansnapshotFactory {

	public static final PlansnapshotFactory eINSTANCE = new PlansnapshotFactory();

	private PlansnapshotFactory() {
	}

	public PlanSnapshot createPlanSnapshot() {
		// The cast holds because each item type is made with this interface as its item class, as
		// the ITEM_TYPE constants shown in this package are.
		return (PlanSnapshot) PlanSnapshot.ITEM_TYPE.createItem();
	}

	public PlanSnapshotType createPlanSnapshotType() {
		return (PlanSnapshotType) PlanSnapshotType.ITEM_TYPE.createItem();
	}

	public WorkItemBaselineMember createWorkItemBaselineMember() {
		return (WorkItemBaselineMember) WorkItemBaselineMember.ITEM_TYPE.createItem();
	}

	public IterationBaselineMember createIterationBaselineMember() {
		return (IterationBaselineMember) IterationBaselineMember.ITEM_TYPE.createItem();
	}

	public ProcessItemBaselineMember createProcessItemBaselineMember() {
		return (ProcessItemBaselineMember) ProcessItemBaselineMember.ITEM_TYPE.createItem();
	}

	public EstimateRollUp createEstimateRollUp() {
		return (EstimateRollUp) EstimateRollUp.ITEM_TYPE.createItem();
	}

	public SizeRollUp createSizeRollUp() {
		return (SizeRollUp) SizeRollUp.ITEM_TYPE.createItem();
	}
}
