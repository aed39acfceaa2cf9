/*
 * One end of a link type: its label, its icon URI and the type of the item it references, all as
 * strings.
 */
package com.ibm.team.apt.internal.common.rest.dto;

/**
 * An end of a link type.
 */
public interface EndPointDescriptorDTO {

	String getLabel();

	void setLabel(String label);

	String getIconUri();

	void setIconUri(String iconUri);

	String getReferencedItemType();

	void setReferencedItemType(String referencedItemType);
}
