/*
 * Serializes a contributor for the web UI, adding the user id, e-mail address, archived flag and a
 * photo URL to the base class's result. The photo URL points at the member photo service with the
 * contributor's UUID in its query.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.internal.common.rest.dto.ContributorDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.IMemberPhotoService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.util.Utils;

import java.net.URI;

public class ContributorSerializable extends AbstractItemUIItemSerializable<IContributorHandle, ContributorDTO> {

	public ContributorSerializable(IContributorHandle target) {
		super(target);
	}
	
	@Override
	public ContributorDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		ContributorDTO result= super.serialize(cx);
		
		IContributor contributor= cx.fetchItem(fTarget);

		// The query is built from the handle's UUID alone, so the photo URL does not depend on the
		// fetched contributor.
		String query= "itemId=" + fTarget.getItemId().getUuidValue();

		Location photoLocation= Location.serviceLocation(Utils.getHttpRepositoryUrl(cx.getRepositoryUrl()), IMemberPhotoService.class, null, query);
		URI photoUri= photoLocation.toAbsoluteUri();
		// Only the path and query are kept, which gives a host-relative URL. For example, an
		// absolute URI with path /svc/photo and query itemId=X becomes /svc/photo?itemId=X.
		result.setPhotoURL(new StringBuilder(String.valueOf(photoUri.getPath())).append('?').append(photoUri.getQuery()).toString());
		
		result.setUserId(contributor.getUserId());
		result.setEmailAddress(contributor.getEmailAddress());
		result.setArchived(contributor.isArchived());
		
		return result;
	}
	
	@Override
	protected ContributorDTO createDTO() {
		return RestFactory.eINSTANCE.createContributorDTO();
	}
	
}
