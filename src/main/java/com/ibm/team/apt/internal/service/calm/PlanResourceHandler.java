/*
 * Creates PlanResource instances for the OSLC resource framework, passing itself as the service
 * context and the first client locale. A request by context, or by a plan handle, yields a
 * resource with no preloaded record, while a full plan record is passed into the resource. Any
 * other value yields null.
 */
package com.ibm.team.apt.internal.service.calm;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceHandler;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;

import java.util.Locale;

/**
 * A handler for iteration plans
 */
public class PlanResourceHandler extends AbstractService implements IResourceHandler {
    /**
     * Handler id used when building item contexts for plans.
     */
    private static final String HANDLER_ID = "com.ibm.team.apt.resourceHandler.plan"; //$NON-NLS-1$

    public IResource getResource(ResourceContext context) {
        return getResource(context, null);
    }

    private IResource getResource(ResourceContext context, IIterationPlanRecord planRecord) {
        // Only the first client locale is used. Enumeration.nextElement throws
        // NoSuchElementException if there are none.
        return new PlanResource(context, planRecord, this, (Locale) getClientLocales().nextElement());
    }

    public IResource getResourceFor(String type, Object value) {
        // A full record is checked first because it can also satisfy the handle check below, and
        // checking it first lets the record be reused instead of fetched again.
        if (value instanceof IIterationPlanRecord) {
        	IIterationPlanRecord planRecord = (IIterationPlanRecord) value;
            ResourceContext context = ResourceUtils.createItemContext(HANDLER_ID, planRecord);
            return getResource(context, planRecord);
        } else if (value instanceof IIterationPlanRecordHandle) {
            ResourceContext context = ResourceUtils.createItemContext(HANDLER_ID, (IIterationPlanRecordHandle) value);
            return getResource(context);
        }
        return null;
    }
}
