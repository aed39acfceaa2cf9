/*
 * Registers top-level item descriptors keyed by their work item type, so adding a second
 * descriptor for the same type replaces the first. getWorkItemTypes returns the map's live key
 * set, and getDescriptor returns null for an unregistered type.
 */
package com.ibm.team.apt.internal.service.tools;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TopLevelItemDescriptorManager {
    
    public static final String TOP_LEVEL_PLAN_ITEM_WORK_ITEM_BINDING = "com.ibm.team.apt.configuration.topLevelPlanWorkItemBinding";
        
    private Map<String, TopLevelItemDescriptor> fDescriptors;
    
    public TopLevelItemDescriptorManager() {
        fDescriptors = new HashMap<String, TopLevelItemDescriptor>();
    }
    
    public void add(TopLevelItemDescriptor descriptor) {
        fDescriptors.put(descriptor.getWorkItemType(), descriptor);
    }

    public Set<String> getWorkItemTypes() {
        return fDescriptors.keySet();
    }
    
    public TopLevelItemDescriptor getDescriptor(String workItemType) {
        return fDescriptors.get(workItemType);
    }
}
