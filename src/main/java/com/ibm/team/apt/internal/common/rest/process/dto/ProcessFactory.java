/*
 * Creates IterationTypeDTO objects through a shared, implicitly static and final eINSTANCE taken
 * from DTOProxy.factory.
 */
package com.ibm.team.apt.internal.common.rest.process.dto;

import com.ibm.team.apt.internal.common.util.DTOProxy;

/**
 * Makes the DTOs of this package.
 */
public interface ProcessFactory {

	ProcessFactory eINSTANCE = DTOProxy.factory(ProcessFactory.class);

	IterationTypeDTO createIterationTypeDTO();
}
