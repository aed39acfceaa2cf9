/*
 * Turns a plan type into a PlanTypeDTO for the web UI. serialize lets the superclass fill the
 * common part first. It then copies the id, deprecated flag, custom iteration attribute and
 * default plan mode, and passes each plan mode, each plan check and the scheduler to the context's
 * serializer. When the context has a PerfMeter, the time spent in the superclass step, in each
 * loop and in the scheduler step is reported to it in nanoseconds under its own key. The label
 * comes from the plan type's display name and the icon from its icon URI.
 */
package com.ibm.team.apt.internal.service.rest.serialize.configuration;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.plantype.IPlanCheckDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.rest.dto.PlanTypeDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractProjectAreaUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializer;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class PlanTypeSerializable extends AbstractProjectAreaUIItemSerializable<IPlanType, PlanTypeDTO> {

    public PlanTypeSerializable(IPlanType target, WebUISerializationContext cx, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        super(target, cx, projectArea);
    }

    @Override
    public String getProjectAreaLocalId() {
        return fTarget.getId();
    }

    @Override
    public ItemType getItemType() {
        return ItemType.PlanTypeDesc;
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return fTarget.getDisplayName();
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        try {
            URI iconUri= fTarget.getIconURI();
            // A plan type without an icon URI gets a null icon. A URI that cannot become a URL
            // throws MalformedURLException, which is logged and also gives no icon instead of
            // failing the whole serialization.
            return iconUri != null ? iconUri.toURL() : null;
        } catch (MalformedURLException e) {
            APTServicePlugin.getDefault().log (e.getMessage(), e);
            return null;
        }
    }

    @Override
    public PlanTypeDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        // Timing is optional: every report below is guarded by the null check. tStart is reset
        // before each measured step, so each key covers only its own step.
        PerfMeter perf= cx.getPerfMeter();
        long tStart= System.nanoTime();
        PlanTypeDTO result= super.serialize(cx);
        if (perf != null) {
            perf.signalInvoke("PlanTypeSerializable - super serialize", System.nanoTime()-tStart);
        }
        WebUISerializer serializer= cx.getSerializer();
        result.setId(fTarget.getId());

        tStart= System.nanoTime();
        for (IPlanModeDescription planMode : fTarget.getPlanModes()) {
            // Plan modes are appended in the order getPlanModes returns them. An empty collection
            // adds nothing, and the reported time then covers only the loop itself.
            result.getPlanModes().add(serializer.configuration(planMode, fProjectArea, 1));
        }
        if (perf != null) {
            perf.signalInvoke("getPlanModes", System.nanoTime()-tStart);
        }

        tStart= System.nanoTime();
        for (IPlanCheckDescription planCheck : fTarget.getPlanChecks()) {
            // Plan checks go through the same serializer call and depth as the plan modes, each
            // appended in iteration order.
            result.getPlanChecks().add(serializer.configuration(planCheck, fProjectArea, 1));
        }
        if (perf != null) {
            perf.signalInvoke("getPlanChecks", System.nanoTime()-tStart);
        }
        
        result.setDeprecated(fTarget.isDeprecated());
        result.setCustomIterationAttribute(fTarget.getCustomIterationAttribute());
        tStart= System.nanoTime();
        // The scheduler is serialized through the same configuration call, and its time is
        // reported under the key "setSchedule".
        result.setScheduler(serializer.configuration(fTarget.getScheduler(), fProjectArea, 1));
        if (perf != null) {
            perf.signalInvoke("setSchedule", System.nanoTime()-tStart);
        }
        result.setDefaultPlanMode(fTarget.getDefaultPlanMode());
        return result;
    }

    @Override
    protected PlanTypeDTO createDTO() {
        return RestFactory.eINSTANCE.createPlanTypeDTO();
    }
}
