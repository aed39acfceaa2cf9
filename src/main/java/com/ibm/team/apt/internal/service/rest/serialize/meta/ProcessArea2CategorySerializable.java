/*
 * Maps a process area to the categories it owns, and optionally does the same for its team area
 * descendants, as a mapping DTO. serialize fetches the target and its project area and sets
 * fResolveItem from resolveHierarchy. It then adds a mapping for the target through processRoot
 * and, when the hierarchy is considered, walks the team areas depth-first with processChildren.
 * addMapping keeps one entry per process area in a shared handle-keyed map, whose values become
 * the result's mappings.
 */
package com.ibm.team.apt.internal.service.rest.serialize.meta;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.rest.dto.MappingEntryDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.UIItemMappingDTO;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemMappingSerialzable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.rest.serialize.items.ProcessAreaSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.ProjectAreaSerializable;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ICategory;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;

public class ProcessArea2CategorySerializable extends AbstractItemMappingSerialzable<IProcessAreaHandle> {

    /**
     * When false, only the target's own categories are mapped.
     */
    private final boolean fConsiderHierarchy;
    /**
     * The depth for item serialization, set at the start of serialize and read by addMapping,
     * processRoot and processChildren.
     */
    private int fResolveItem = 1;
    
    public ProcessArea2CategorySerializable(IProcessAreaHandle target, boolean considerHierarchy) {
        super(target);
        this.fConsiderHierarchy = considerHierarchy;
    }

    /**
     * The identifier is built from the ProcessArea and Category ordinals, the focus kind (TeamArea
     * for a team area handle, otherwise ProjectArea) and the target UUID, so team area and project
     * area targets produce different identifiers.
     */
    public String getCombinedIdentifier() {
        int focusItemTypeOrdinal = fTarget instanceof ITeamAreaHandle ? ItemType.TeamArea.ordinal() : ItemType.ProjectArea.ordinal(); 
        return CombinedIdentifier.of(ItemType.ProcessArea.ordinal(), ItemType.Category.ordinal(), focusItemTypeOrdinal, fTarget.getItemId().getUuidValue());
    }
    
    @Override
    public UIItemMappingDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        UIItemMappingDTO result = super.serialize(cx);
        fResolveItem = resolveHierarchy(cx);
        
        // The target is fetched with the process area profile and its project area with the
        // project area profile, so that the team area hierarchy can be read.
        IProcessArea target = (IProcessArea) cx.fetchItem(fTarget, ProcessAreaSerializable.PROFILE);
        IProjectArea projectArea = (IProjectArea) cx.fetchItem(target.getProjectArea(), ProjectAreaSerializable.PROFILE);
        ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
        
        ItemMap<IProcessAreaHandle, MappingEntryDTO> map = new ItemHashMap<IProcessAreaHandle, MappingEntryDTO>();
        processRoot(target, map, cx);
        
        if (fConsiderHierarchy) {
            // A team area target expands from its own children; any other target expands from
            // every root team area of the project area.
            Set<ITeamAreaHandle> children = null;
            if (target instanceof ITeamAreaHandle) {
                children = hierarchy.getChildren((ITeamAreaHandle)target);
            } else {
                children = hierarchy.getRoots();
            }
            processChildren(children, hierarchy, map, cx);
        }
        result.getMappings().addAll(map.values().toCollection());
        return result;
    }

    private void processRoot(IProcessAreaHandle handle,
                            ItemMap<IProcessAreaHandle, MappingEntryDTO> map, WebUISerializationContext cx) throws TeamRepositoryException {
        // Categories are looked up with the full profile, and each one becomes a value of the
        // target's entry, in the order returned.
        MappingEntryDTO mapping = addMapping(map, handle, cx);
        List<ICategory> categories = cx.getWorkItemService().findCategoriesOfProcessArea(handle, ICategory.FULL_PROFILE, new NullProgressMonitor());
        for (ICategory category : categories) {
            mapping.getValues().add(cx.getSerializer().item(category, fResolveItem));
        }
    }

    private void processChildren(Set<ITeamAreaHandle> entries, ITeamAreaHierarchy hierarchy,
                    ItemMap<IProcessAreaHandle, MappingEntryDTO> map, WebUISerializationContext cx) throws TeamRepositoryException {
        // The walk is depth-first: each team area's categories are added before its children are
        // visited. A team area without categories still gets an entry with an empty value list.
        for (ITeamAreaHandle entry : entries) {
            MappingEntryDTO mapping = addMapping(map, entry, cx);
            List<ICategory> categories = cx.getWorkItemService().findCategoriesOfProcessArea(entry, ICategory.FULL_PROFILE, new NullProgressMonitor());
            List values = mapping.getValues();
            for (ICategory category : categories) {
                values.add(cx.getSerializer().item(category, fResolveItem));
            }
            processChildren(hierarchy.getChildren(entry), hierarchy, map, cx);
        }
    }

    /**
     * Returns the area's existing entry if one exists; otherwise it creates one keyed by the
     * serialized area and stores it, so each process area appears at most once in the mappings.
     */
    private MappingEntryDTO addMapping(ItemMap<IProcessAreaHandle, MappingEntryDTO> map, IProcessAreaHandle area, WebUISerializationContext cx) {
        MappingEntryDTO entry = map.get(area);
        if (entry != null) {
            return entry;
        }
        entry = RestFactory.eINSTANCE.createMappingEntryDTO();
        entry.setKey(cx.getSerializer().item(area, fResolveItem));
        map.put(area, entry);
        return entry;
    }

}
