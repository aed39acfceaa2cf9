/*
 * Creates ResultDTO and UIItemDTO objects through a shared, implicitly static and final eINSTANCE
 * taken from DTOProxy.factory.
 */
package com.ibm.team.apt.internal.common.rest.items.dto;

import com.ibm.team.apt.internal.common.util.DTOProxy;

/**
 * Makes the DTOs of this package.
 */
public interface ItemsFactory {

	ItemsFactory eINSTANCE = DTOProxy.factory(ItemsFactory.class);

	ResultDTO createResultDTO();

	UIItemDTO createUIItemDTO();
}
