/*
 * Serializes a mapping from a process area to the work item categories associated with it. The
 * target area always gets an entry. When the hierarchy is considered, the team areas below it are
 * walked recursively, or every top-level team area when the target is a project area, and each of
 * them gets its own entry. Entries are kept in an item map keyed by area handle, and addMapping
 * makes sure each area has exactly one entry.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.rest.dto.MappingEntryDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.UIItemMappingDTO;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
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
     * When true, categories of descendant team areas are included as well as the target's own
     * categories.
     */
    private final boolean fConsiderHierarchy;

    public ProcessArea2CategorySerializable(IProcessAreaHandle target, boolean considerHierarchy) {
        super(target);
        fConsiderHierarchy = considerHierarchy;
    }

    @Override
    public String getCombinedIdentifier() {
        // The identifier combines the ProcessArea and Category type ordinals, a focus ordinal
        // recording whether the target is a team area or a project area, and the target's UUID.
        int focusItemTypeOrdinal = fTarget instanceof ITeamAreaHandle ? ItemType.TeamArea.ordinal() : ItemType.ProjectArea.ordinal();
        return CombinedIdentifier.of(ItemType.ProcessArea.ordinal(), ItemType.Category.ordinal(), focusItemTypeOrdinal,
                fTarget.getItemId().getUuidValue());
    }

    @Override
    public UIItemMappingDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        UIItemMappingDTO result = super.serialize(cx);

        IProcessArea target = (IProcessArea) cx.fetchItem(fTarget);
        // The team area hierarchy lives on the project area, so the target's project area is
        // fetched to reach it.
        IProjectArea projectArea = (IProjectArea) cx.fetchItem(target.getProjectArea());
        ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
        ItemMap<IProcessAreaHandle, MappingEntryDTO> map = new ItemHashMap<IProcessAreaHandle, MappingEntryDTO>();
        processRoot(target, map, cx);
        if (fConsiderHierarchy) {
            Set<ITeamAreaHandle> children = null;
            // A project area has no parent team area, so its walk starts at the hierarchy roots.
            if (target instanceof ITeamAreaHandle) {
                children = hierarchy.getChildren((ITeamAreaHandle) target);
            } else {
                children = hierarchy.getRoots();
            }
            processChildren(children, hierarchy, map, cx);
        }
        result.getMappings().addAll(map.values().toCollection());
        return result;
    }

    /**
     * Creates the target's entry and fills it with references to the categories found for the area
     * using the full profile.
     */
    private void processRoot(IProcessAreaHandle handle, ItemMap<IProcessAreaHandle, MappingEntryDTO> map, WebUISerializationContext cx)
            throws TeamRepositoryException {
        MappingEntryDTO mapping = addMapping(map, handle, cx);
        List<ICategory> categories = cx.getWorkItemService().findCategoriesOfProcessArea(handle, ICategory.FULL_PROFILE, new NullProgressMonitor());
        for (ICategory category : categories) {
            mapping.getValues().add(cx.getSerializer().item(category, 2));
        }
    }

    /**
     * Depth-first: each team area's categories are added before its children are visited, so every
     * descendant of the starting set gets an entry.
     */
    private void processChildren(Set<ITeamAreaHandle> entries, ITeamAreaHierarchy hierarchy, ItemMap<IProcessAreaHandle, MappingEntryDTO> map,
            WebUISerializationContext cx) throws TeamRepositoryException {
        for (ITeamAreaHandle entry : entries) {
            MappingEntryDTO mapping = addMapping(map, entry, cx);
            List<ICategory> categories = cx.getWorkItemService().findCategoriesOfProcessArea(entry, ICategory.FULL_PROFILE, new NullProgressMonitor());
            List values = mapping.getValues();
            for (ICategory category : categories) {
                values.add(cx.getSerializer().item(category, 2));
            }
            processChildren(hierarchy.getChildren(entry), hierarchy, map, cx);
        }
    }

    /**
     * Returns the existing entry for an area if there is one; otherwise it creates an entry whose
     * key is a reference to the area and stores it, so repeated calls for the same area share one
     * entry.
     */
    private MappingEntryDTO addMapping(ItemMap<IProcessAreaHandle, MappingEntryDTO> map, IProcessAreaHandle area, WebUISerializationContext cx) {
        MappingEntryDTO entry = map.get(area);
        if (entry != null) {
            return entry;
        }
        entry = RestFactory.eINSTANCE.createMappingEntryDTO();
        entry.setKey(cx.getSerializer().item(area, 2));
        map.put(area, entry);
        return entry;
    }

}
