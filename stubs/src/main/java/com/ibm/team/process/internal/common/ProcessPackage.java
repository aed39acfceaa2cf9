// Stand-in for the process component's model package: the attributes of the project area that callers name.
package com.ibm.team.process.internal.common;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

public interface ProcessPackage {

	ProcessPackage eINSTANCE = new ProcessPackage() {

		private final EClass fProjectArea = projectArea();

		public EAttribute getProjectArea_IsInitialized() {
			return (EAttribute) fProjectArea.getEStructuralFeature("initialized"); //$NON-NLS-1$
		}

		public EAttribute getProjectArea_InternalProcessProvider() {
			return (EAttribute) fProjectArea.getEStructuralFeature("internalProcessProvider"); //$NON-NLS-1$
		}
	};

	/** The attribute of the project area's property "initialized". */
	EAttribute getProjectArea_IsInitialized();

	/** The attribute of the project area's property "internalProcessProvider". */
	EAttribute getProjectArea_InternalProcessProvider();

	/**
	 * The EClass built here belongs to no EPackage and holds only these two attributes, unlike a
	 * generated EMF package, whose classes are registered in the package and carry every feature
	 * of the model.
	 */
	private static EClass projectArea() {
		EClass projectArea = EcoreFactory.eINSTANCE.createEClass();
		projectArea.setName("ProjectArea"); //$NON-NLS-1$
		projectArea.getEStructuralFeatures().add(attribute("initialized", EcorePackage.eINSTANCE.getEBoolean())); //$NON-NLS-1$
		projectArea.getEStructuralFeatures().add(attribute("internalProcessProvider", EcorePackage.eINSTANCE.getEString())); //$NON-NLS-1$
		return projectArea;
	}

	private static EAttribute attribute(String name, EClassifier type) {
		EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		attribute.setName(name);
		attribute.setEType(type);
		return attribute;
	}
}
