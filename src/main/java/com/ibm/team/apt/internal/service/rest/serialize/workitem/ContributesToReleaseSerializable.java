/*
 * Serializes a release (an iteration) that a given work item contributes to into a DTO holding the
 * release's end date and the work item id. The item id combines the release id with the work item
 * id. Serializing the same release for different work items therefore gives distinct ids, and a
 * null release still gets an id through the placeholder constant.
 */
package com.ibm.team.apt.internal.service.rest.serialize.workitem;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.rest.dto.ContributesToReleaseDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

public class ContributesToReleaseSerializable extends AbstractUIItemSerializable<IIteration, ContributesToReleaseDTO> {

    /**
     * Work item this release entry belongs to; it is written to the DTO and into the combined id.
     */
    private final int fWorkItemId;
    /**
     * Used in place of the release id when the target iteration is null.
     */
    public static final String UNKNOWN_RELEASE = "unknown_release"; //$NON-NLS-1$


    public ContributesToReleaseSerializable(IIteration release, int workItemId) {
        super(release);
        fWorkItemId= workItemId;
    }

    @Override
    protected ContributesToReleaseDTO createDTO() {
        return RestFactory.eINSTANCE.createContributesToReleaseDTO();
    }

    @Override
    public ContributesToReleaseDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        ContributesToReleaseDTO result= super.serialize(cx);

        // Both checks are needed because the target may be null and an iteration may have no end
        // date; in either case the end date field is left unset. The Date is sent as epoch
        // milliseconds.
        if (fTarget != null && fTarget.getEndDate() != null) {
            result.setEarliestContributesToEndDate(fTarget.getEndDate().getTime());
        }
        result.setWorkItemId(fWorkItemId);

        return result;
    }

    @Override
    public String getItemId() {
        String releaseId=UNKNOWN_RELEASE;
        if (fTarget != null) {
            releaseId=fTarget.getId();
        }
        // Example: release "rel1" and work item 42 are combined into one id; with no release, the
        // placeholder takes the place of "rel1".
        return CombinedIdentifier.of(releaseId, fWorkItemId);
    }

    @Override
    public ItemType getItemType() {
        return ItemType.ContributesToRelease;
    }

    @Override
    public String getStateId() {
        return null;
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return null;
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        return null;
    }

}
