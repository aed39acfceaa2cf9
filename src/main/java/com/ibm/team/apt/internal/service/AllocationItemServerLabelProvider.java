/*
 * Builds the server-side text label for a work resource allocation, which is the user id of the
 * contributor the allocation refers to. The label is null when the element is neither an
 * allocation nor an allocation handle, or when the handle's allocation no longer exists. No image
 * is supplied.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.common.resource.IWorkResourceDetailsHandle;
import com.ibm.team.foundation.service.AbstractServerLabelProvider;
import com.ibm.team.foundation.service.ServerLabelProviderContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.net.URL;

public class AllocationItemServerLabelProvider extends AbstractServerLabelProvider {

   @Override
   public String getText(ServerLabelProviderContext context, Object element) throws TeamRepositoryException {
      String label = null;

      IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);

      IWorkResourceDetails allocation = getAllocation(element, repoService);

      if (allocation != null) {
         // Only the user id property of the contributor is fetched, since that is all the label
         // uses.
         IContributor resource = (IContributor) repoService.fetchItem(allocation.getContributor(), new String[]{IContributor.USERID_PROPERTY});
         label = resource.getUserId();
      }

      return label;
   }

   /**
    * Returns <code>null</code> if the requested internal allocation object is unavailable, in particular if the allocation has been deleted.
    */
   private IWorkResourceDetails getAllocation(Object element, IRepositoryItemService repoService) throws TeamRepositoryException {
      IWorkResourceDetails allocation = null;

      // A full allocation is used as given. A handle is fetched completely only after itemExists
      // confirms the item is still there, so a deleted allocation yields a null label.
      if (element instanceof IWorkResourceDetails) {
         allocation = (IWorkResourceDetails) element;
      } else if (element instanceof IWorkResourceDetailsHandle) {
         IRepositoryItemService repotService = (IRepositoryItemService) getService(IRepositoryItemService.class);
         if (repotService.itemExists((IItemHandle) element)) {
            allocation = (IWorkResourceDetails) repoService.fetchItem((IWorkResourceDetailsHandle) element, IRepositoryItemService.COMPLETE);
         }
      } else {
         allocation = null;
      }

      return allocation;
   }

   public URL getImageUrl(Object element) throws TeamRepositoryException {
      // Always null, so no image is given for allocations.
      return null;
   }
}
