/*
 * Builds colon-separated type ids and maps work item attributes to serialized attribute kinds and
 * to the type ids of items they reference. Ids take the form class:namespace:name, where class is
 * "item" for repository item types and "object" for enumerations and other object types.
 * getAttributeType and getReferenceType follow the same order of checks: built-in state and
 * resolution attributes, then the two static tables, then enumeration types. The tables are filled
 * once by the static initializer and only read afterwards.
 */
package com.ibm.team.apt.internal.service.rest.helper;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemAttributeType;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SerializeHelper {
	
	public static final String CLASS_OBJECT_TYPE = "object";

	public static final String CLASS_ITEM_TYPE = "item";
	
	public static final String ENUMERATION_NAMESPACE = "com.ibm.team.workitem.enumeration";

	public static final String TYPE_SEPARATOR = ":";
	
	/**
	 * Several attribute type ids share one kind, for example smallString, mediumString and string
	 * all give STRING_LITERAL, and long as well as integer give INTEGER_LITERAL.
	 */
	private static Map<String,WorkItemAttributeType> PRIMITIVE_ATTRIBUTE_TYPES = new HashMap<String,WorkItemAttributeType>();
	
	/**
	 * Maps a reference attribute type id to the item type id built by itemTypeId, for example
	 * "contributor" to "item:" plus the contributor namespace, a colon and its name.
	 */
	private static Map<String,String> ITEM_REFERENCE_TYPES = new HashMap<String,String>();

	public static String itemTypeId(IItemType itemType){
		return typeId(CLASS_ITEM_TYPE, itemType.getNamespaceURI(), itemType.getName());
	}
	
	public static String enumerationTypeId(String enumerationTypeId){
		return typeId(CLASS_OBJECT_TYPE, ENUMERATION_NAMESPACE, enumerationTypeId);
	}

	public static String objectTypeId(String namespace, String type){
		return typeId(CLASS_OBJECT_TYPE, namespace, type);
	}
	
	public static WorkItemAttributeType getAttributeType(IAttribute attribute) {
		// Identifiers are matched only for built-in attributes, so a custom attribute with the
		// same identifier falls through to the type-based lookups.
		if (attribute.isBuiltIn() && IWorkItem.STATE_PROPERTY.equals(attribute.getIdentifier())) {
			return WorkItemAttributeType.STATE_LITERAL;
		}
		if (attribute.isBuiltIn() && IWorkItem.RESOLUTION_PROPERTY.equals(attribute.getIdentifier())) {
			return WorkItemAttributeType.RESOLUTION_LITERAL;
		}
		String workItemAttributeType = attribute.getAttributeType();
		WorkItemAttributeType result = PRIMITIVE_ATTRIBUTE_TYPES.get(workItemAttributeType);
		if(result!=null){
			return result;
		}
		// Only presence matters here; the mapped type id is read by getReferenceType.
		if (ITEM_REFERENCE_TYPES.containsKey(workItemAttributeType)) {
			return WorkItemAttributeType.ITEM_LITERAL;
		}
		if (AttributeTypes.isEnumerationAttributeType(workItemAttributeType)) {
			return WorkItemAttributeType.ENUMERATION_LITERAL;
		}
		// An unknown type fails here, whereas getReferenceType returns null for the same input.
		throw new IllegalArgumentException(String.format("Unknown attributeType '%s'", workItemAttributeType));
	}

	public static String getReferenceType(IAttribute attribute) {
		if (attribute.isBuiltIn() && IWorkItem.STATE_PROPERTY.equals(attribute.getIdentifier())) {
			return ItemType.WorkflowState.getQualifiedName();
		}
		if (attribute.isBuiltIn() && IWorkItem.RESOLUTION_PROPERTY.equals(attribute.getIdentifier())) {
			return ItemType.WorkflowResolution.getQualifiedName();
		}
		String attributeType = attribute.getAttributeType();
		// A primitive type such as "integer" is absent from this table and not an enumeration, so
		// it yields null at the end.
		String result = ITEM_REFERENCE_TYPES.get(attributeType);
		if (result != null) {
			return result;
		}
		if (AttributeTypes.isEnumerationAttributeType(attributeType)) {
			return ItemType.EnumerationElement.getQualifiedName();
		}
		return null;
	}
	
	public static String getPath(URL iconUrl){
		// A null URL yields null instead of throwing.
		return iconUrl!=null ? iconUrl.toString() : null;
	}
	
	/**
	 * Joins the class and every scope part with colons, so typeId("object", "ns", "t") gives
	 * "object:ns:t"; at least one scope part is required, since scope[scope.length-1] is read
	 * unconditionally.
	 */
	private static String typeId(String type, String... scope){
		StringBuilder builder = new StringBuilder(type).append(TYPE_SEPARATOR);
		for (int i = 0; i < scope.length-1; i++) {
			builder.append(scope[i]).append(TYPE_SEPARATOR);
		}
		// The last part is appended without a trailing separator, which is why the loop stops one
		// short.
		return builder.append(scope[scope.length-1]).toString();
	}
	
	static {
		// Both maps are declared above this block, so field initialization in textual order
		// creates them before these puts run.
		PRIMITIVE_ATTRIBUTE_TYPES.put("smallString", WorkItemAttributeType.STRING_LITERAL);
		PRIMITIVE_ATTRIBUTE_TYPES.put("mediumString", WorkItemAttributeType.STRING_LITERAL);
		PRIMITIVE_ATTRIBUTE_TYPES.put("string", WorkItemAttributeType.STRING_LITERAL);

		PRIMITIVE_ATTRIBUTE_TYPES.put("mediumHtml", WorkItemAttributeType.HTML_LITERAL);
		PRIMITIVE_ATTRIBUTE_TYPES.put("html", WorkItemAttributeType.HTML_LITERAL);

		PRIMITIVE_ATTRIBUTE_TYPES.put("timestamp", WorkItemAttributeType.DATE_LITERAL);

		PRIMITIVE_ATTRIBUTE_TYPES.put("integer", WorkItemAttributeType.INTEGER_LITERAL);

		PRIMITIVE_ATTRIBUTE_TYPES.put("float", WorkItemAttributeType.FLOAT_LITERAL);

		PRIMITIVE_ATTRIBUTE_TYPES.put("long", WorkItemAttributeType.INTEGER_LITERAL);
		
		PRIMITIVE_ATTRIBUTE_TYPES.put("boolean", WorkItemAttributeType.BOOLEAN_LITERAL);
		
		PRIMITIVE_ATTRIBUTE_TYPES.put("duration", WorkItemAttributeType.DURATION_LITERAL);
		
		PRIMITIVE_ATTRIBUTE_TYPES.put("tags", WorkItemAttributeType.TAGS_LITERAL);

		PRIMITIVE_ATTRIBUTE_TYPES.put("type", WorkItemAttributeType.TYPE_LITERAL);
		
		// itemTypeId is called during class initialization, so these values are fixed at class
		// load.
		ITEM_REFERENCE_TYPES.put("projectArea", itemTypeId(IProjectArea.ITEM_TYPE));
		ITEM_REFERENCE_TYPES.put("teamArea", itemTypeId(ITeamArea.ITEM_TYPE));
		ITEM_REFERENCE_TYPES.put("category", itemTypeId(ICategory.ITEM_TYPE));
		ITEM_REFERENCE_TYPES.put("interval", itemTypeId(IIteration.ITEM_TYPE));
		ITEM_REFERENCE_TYPES.put("contributor", itemTypeId(IContributor.ITEM_TYPE));
		// deliverables are referenced as work items
		ITEM_REFERENCE_TYPES.put("workItem", itemTypeId(IWorkItem.ITEM_TYPE));
		// Two attribute type keys map to the same work item type id, so getReferenceType gives one
		// value for both.
		ITEM_REFERENCE_TYPES.put("deliverable", itemTypeId(IWorkItem.ITEM_TYPE));
	}
}
