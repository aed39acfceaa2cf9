/*
 * Pairs a WorkItemInfo with its descendants through the generic base and adds a flag, false until
 * set, that excludes the item from progress.
 */
package com.ibm.team.apt.internal.service.tools;

public class WorkItemDescendantsPair extends
	GenericWorkItemDescendantsPair<WorkItemInfo> {

    private boolean fExcludeItemFromProgress = false;
    
    public WorkItemDescendantsPair(WorkItemInfo workItem) {
    	super(workItem);
	}
    
    public boolean getExcludeItemFromProgress() {
    	return fExcludeItemFromProgress;
    }
    
    public void setExcludeItemFromProgress(boolean b) {
    	fExcludeItemFromProgress = b;
    }
}
