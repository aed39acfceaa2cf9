/*
 * Holds the work item type that identifies one top-level item descriptor, fixed at construction.
 */
package com.ibm.team.apt.internal.service.tools;

public class TopLevelItemDescriptor {
    private String fWorkItemType;
    
    public TopLevelItemDescriptor(String workItemType) {
        fWorkItemType = workItemType;
    }
    
    public String getWorkItemType() {
        return fWorkItemType;
    }
}
