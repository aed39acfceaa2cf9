/*
 * Base for serializables whose identity is scoped to a project area. The constructor fetches the
 * project area with the ProjectAreaSerializable profile and reads the project configuration ETag,
 * so every instance touches the repository and construction can fail with TeamRepositoryException.
 * The item id joins the project area UUID with a local id from the subclass. The state id is the
 * ETag's UUID, so it changes whenever that ETag does.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;
import com.ibm.team.apt.internal.service.rest.serialize.items.ProjectAreaSerializable;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.apt.internal.service.projectarea.IProjectConfigurationETagService;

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
public abstract class AbstractProjectAreaUIItemSerializable<T, D extends UIItemDTO> extends AbstractUIItemSerializable<T, D> {

    protected final IProjectArea fProjectArea;
    protected final WebUISerializationContext fContext;

    private String fItemId;
    private String fStateId;

    public AbstractProjectAreaUIItemSerializable(T target, WebUISerializationContext cx, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        super(target);
        fContext = cx;
        fProjectArea = (IProjectArea) cx.fetchItem(projectArea, ProjectAreaSerializable.PROFILE);
        fStateId = cx.getService(IProjectConfigurationETagService.class).getETag(projectArea).getUuidValue();
    }

    @Override
    final public String getItemId() {
        // Computed once and then cached, so getProjectAreaLocalId must return the same value on
        // every call. It is not invoked until getItemId is first called.
        if (fItemId == null) {
            fItemId = CombinedIdentifier.of(fProjectArea.getItemId().getUuidValue(), getProjectAreaLocalId());
        }
        return fItemId;
    }

    public abstract String getProjectAreaLocalId();

    @Override
    public String getStateId() {
        return fStateId;
    }

    public WebUISerializationContext getContext() {
        return fContext;
    }
    
    public IProjectArea getProjectArea() {
        return fProjectArea;
    }

}
