// Stand-in for the project move's record of copying one item, which the target handlers are given.
package com.ibm.team.projectmove.internal.projectmovedto;

public class ItemCopyStatus {
}
