/*
 * Serializes a repository contributor into a ContributorDTO with user id, email address, archived
 * state and a photo URL. The contributor is fetched with PROFILE. The photo URL is built from the
 * repository URL and the contributor's UUID alone, without reading the fetched item.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.internal.common.rest.dto.ContributorDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.apt.internal.service.rest.IMemberPhotoService;
import com.ibm.team.workitem.common.internal.util.Utils;

import java.net.URI;

public class ContributorSerializable extends AbstractItemUIItemSerializable<IContributorHandle, ContributorDTO> {

	public static final String[] PROFILE = {
		IContributor.NAME_PROPERTY,
		IContributor.ITEM_ID_PROPERTY,
		IContributor.USERID_PROPERTY,
		IContributor.EMAIL_ADDRESS_PROPERTY,
		IContributor.ARCHIVED_PROPERTY,
	};

	public ContributorSerializable(IContributorHandle target) {
		super(target);
	}

	@Override
	public ContributorDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		ContributorDTO result = super.serialize(cx);
		IContributor contributor = (IContributor) cx.fetchItem(fTarget, PROFILE);
		// The photo service is addressed by item id, giving a query such as itemId=<UUID of the
		// target>.
		String query = "itemId="+fTarget.getItemId().getUuidValue(); //$NON-NLS-1$
		// Builds a service location for IMemberPhotoService on the HTTP form of the repository
		// URL, as returned by Utils.getHttpRepositoryUrl, with the query above.
		Location photoLocation = Location.serviceLocation(Utils.getHttpRepositoryUrl(cx.getRepositoryUrl()),
				IMemberPhotoService.class, null, query);
		URI photoUri = photoLocation.toAbsoluteUri();
		// Only the path and query of the absolute URI are kept, so the URL is relative to the
		// host. For example, a URI with path /p and query itemId=U gives /p?itemId=U.
		result.setPhotoURL(photoUri.getPath() + "?" + photoUri.getQuery()); //$NON-NLS-1$
		result.setUserId(contributor.getUserId());
		result.setEmailAddress(contributor.getEmailAddress());
		result.setArchived(contributor.isArchived());
		return result;
	}

	@Override
	protected ContributorDTO createDTO() {
		return RestFactory.eINSTANCE.createContributorDTO();
	}

	@Override
	public String[] getProperties() {
		return PROFILE;
	}

}
