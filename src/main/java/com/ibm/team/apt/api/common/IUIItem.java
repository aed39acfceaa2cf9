package com.ibm.team.apt.api.common;

/**
 * Something the planning web UI shows and refers to by a handle.
 */
public interface IUIItem {
}
