/*
 * Serializes a mixed collection of project configuration elements as one item collection DTO whose
 * target is an ItemType. getLabel and getIconURL describe the collection itself, and createDTO
 * supplies the DTO type. serialize adds one entry per element, at depth 2, by dispatching on the
 * element's runtime type to the matching serializer method. Entries follow the collection's
 * iteration order.
 */
package com.ibm.team.apt.internal.service.rest.serialize.meta;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.plantype.IConfigurationElement;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.UIItemCollectionDTO;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractProjectAreaUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.workflow.IStateGroup;

import java.net.URL;
import java.util.Collection;

public class ItemCollectionSerialzable extends AbstractProjectAreaUIItemSerializable<ItemType, UIItemCollectionDTO> {

    /**
     * The caller's collection is kept as given and is only read during serialize.
     */
    private final Collection<?> fElements;
    
    public ItemCollectionSerialzable(ItemType itemType, WebUISerializationContext cx, IProjectAreaHandle projectArea, Collection<?> elements) throws TeamRepositoryException {
        super(itemType, cx, projectArea);
        fElements = elements;
    }

    /**
     * The local id is the ordinal of the target ItemType, so an ItemType at ordinal 3 gives "3"
     * and collections built for different item types get different ids.
     */
    @Override
    public String getProjectAreaLocalId() {
        return String.valueOf(fTarget.ordinal());
    }

    @Override
    public ItemType getItemType() {
        return ItemType.ItemCollection;
    }

    /**
     * The label is the enum name of getItemType, which is always ItemCollection, whatever the
     * target item type.
     */
    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return getItemType().name();
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        return null;
    }

    @Override
    public UIItemCollectionDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        UIItemCollectionDTO result = super.serialize(cx);
        // Configuration elements, work item types and state groups are serialized in the context
        // of the project area, while link types need no project area. Any other element aborts the
        // whole serialization with IllegalStateException, so callers may pass only these four
        // kinds.
        for (Object element : fElements) {
            if (element instanceof IConfigurationElement) {
                result.getItems().add(cx.getSerializer().configuration((IConfigurationElement)element, fProjectArea, 2));
            } else if (element instanceof IWorkItemType) {
                result.getItems().add(cx.getSerializer().workItemType((IWorkItemType)element, fProjectArea, 2));
            } else if (element instanceof IStateGroup) {
                result.getItems().add(cx.getSerializer().workflowStateGroup((IStateGroup)element, fProjectArea, 2));
            } 
            else if (element instanceof ILinkType) {
                result.getItems().add(cx.getSerializer().linkType((ILinkType)element, 2));
            } 
            else {
                throw new IllegalStateException();
            }
        }
        return result;
    }

    @Override
    protected UIItemCollectionDTO createDTO() {
        return RestFactory.eINSTANCE.createUIItemCollectionDTO();
    }
}
