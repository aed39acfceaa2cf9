/*
 * Holds the snapshot model's namespace and one EClass for iteration members. The EClass is built
 * once, when the class initializes, and is named after the iteration member item type. NS_URI is a
 * compile-time constant, so item types that read it do not force this class to initialize.
 */
package com.ibm.team.apt.internal.common.plansnapshot;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;

/**
 * The model of plan snapshots: its namespace and classes.
 */
public final class PlansnapshotPackage {

	/** The namespace of the snapshot item types. */
	public static final String NS_URI = "com.ibm.team.apt.plansnapshot"; //$NON-NLS-1$

	public static final PlansnapshotPackage eINSTANCE = new PlansnapshotPackage();

	private final EClass fIterationBaselineMember;

	private PlansnapshotPackage() {
		fIterationBaselineMember = EcoreFactory.eINSTANCE.createEClass();
		fIterationBaselineMember.setName(IterationBaselineMember.ITEM_TYPE.getName());
	}

	/** The class of iteration members, named as their item type. */
	public EClass getIterationBaselineMember() {
		return fIterationBaselineMember;
	}
}
