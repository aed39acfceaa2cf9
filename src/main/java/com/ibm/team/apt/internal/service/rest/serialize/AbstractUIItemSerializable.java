/*
 * Root of the UI item serializables: it holds the target and turns it into the DTO header.
 * serialize obtains the DTO from the subclass's createDTO and then fills the item id, state id,
 * qualified item type, label and icon path from overridable getters. The label and icon come from
 * the context's server label provider.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;
import com.ibm.team.apt.internal.service.rest.helper.SerializeHelper;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

/**
 * Write header:
 * 
 * <ul>
 * <li>{@link UIItemDTO#setItemId(String)}</li>
 * <li>{@link UIItemDTO#setItemType(String)}</li>
 * </ul>
 * 
 * @param <T> Item type handled
 * @param <D> {@link UIItemDTO} type consumed
 * 
 */
public abstract class AbstractUIItemSerializable<T, D extends UIItemDTO> extends AbstractWebUISerializable<D> {

    protected final T fTarget;

    public AbstractUIItemSerializable(T target) {
        fTarget = target;
    }

    protected abstract D createDTO();

    @Override
    public D serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        D result = createDTO();
        result.setItemId(getItemId());
        result.setStateId(getStateId());
        // getItemType must not return null here, since its qualified name is read directly.
        result.setItemType(getItemType().getQualifiedName());
        result.setLabel(getLabel(cx));
        result.setIconURL(SerializeHelper.getPath(getIconURL(cx)));
        return result;
    }

    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return cx.getServerLabelProvider().getText(fTarget);
    }

    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        return cx.getServerLabelProvider().getImageUrl(fTarget);
    }

}
