/*
 * Builds the web UI address for an iteration plan record and answers whether a location can be
 * shown in the web UI. getWebUIURI first resolves the plan's owning process area and then its
 * project area, and passes that project area's name to getWebAppUri to form the base address. It
 * then appends the plan-view action fragment and every query parameter of the location, including
 * the plan's item id. hasWebUI applies the same item-type test, so the two methods agree on which
 * locations have a page.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.nucleus.IterationPlanRecord;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractWebUIRedirectService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IWebUIRedirectService;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

/**
 * Redirect service for providing Web UI URIs to iteration plan links
 */
public class RedirectPlanningWebUI extends AbstractWebUIRedirectService implements IWebUIRedirectService {

    /**
     * Appended directly after the web app base; the query pairs that follow are added as
     * '&key=value' after it, so they end up inside the fragment.
     */
    private static final String ACTION_FRAGMENT = "#action=com.ibm.team.apt.viewPlan"; //$NON-NLS-1$
    private static final String KEY_ID = "id"; //$NON-NLS-1$
    private static final char AMPERSAND = '&';
    private static final char EQUAL = '=';

    /*
     * @see com.ibm.team.repository.service.IWebUIRedirectService#getWebUIURI(com.ibm.team.repository.common.Location)
     */
    public String getWebUIURI(Location loc) throws TeamRepositoryException {
        
        // Locations of any other item type yield null.
        if (IterationPlanRecord.ITEM_TYPE.equals(loc.getItemType())) {
            StringBuilder result = new StringBuilder(128);
            
            IRepositoryItemService repositoryItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
            IIterationPlanRecord planRecord = (IIterationPlanRecord)getItem(loc);
            // The plan's owner is a process area, fetched completely so that its project area
            // handle can be followed on the next line.
            IProcessArea processArea = (IProcessArea) repositoryItemService.fetchItem(planRecord.getOwner(), IRepositoryItemService.COMPLETE);
            IProjectArea projectArea = (IProjectArea) repositoryItemService.fetchItem(processArea.getProjectArea(), IRepositoryItemService.COMPLETE);
            try {
                // The encoding exception is wrapped because this method may only throw
                // TeamRepositoryException.
                result.append(getWebAppUri(loc, projectArea.getName()));
            } catch (UnsupportedEncodingException e) {
                throw new TeamRepositoryException(e);
            }
            result.append(ACTION_FRAGMENT);
            
            Map<String, String[]> queryParms = loc.getQueryParms();
            // The plan's UUID is stored under "id", replacing any "id" values the location already
            // carried.
            queryParms.put(KEY_ID, new String[]{planRecord.getItemId().getUuidValue()});

            for (Iterator<Map.Entry<String, String[]>> iter = queryParms.entrySet().iterator(); iter.hasNext();) {
                Map.Entry<String, String[]> entry = iter.next();
                String key = entry.getKey();
                // A key with several values is repeated: {"tab": ["a","b"]} adds "&tab=a&tab=b",
                // while a key with an empty array adds nothing.
                for (String value : entry.getValue()) {
                    result.append(AMPERSAND);
                    result.append(key);
                    result.append(EQUAL);
                    result.append(value);
                }
            }

            return result.toString();
        }
        return null;
    }

    /*
     * @see com.ibm.team.repository.service.IWebUIRedirectService#hasWebUI(com.ibm.team.repository.common.Location)
     */
    public boolean hasWebUI(Location loc) {
        IItemType type = loc.getItemType();
        if (type != null && IterationPlanRecord.ITEM_TYPE.equals(type))
            return true;
        return false;
    }

}
