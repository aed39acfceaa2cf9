package com.ibm.team.apt.api.common.planning;

/**
 * Reads what progress computers need of the items of a plan.
 */
public interface IProgressItemAccessor<T> extends com.ibm.team.apt.internal.common.duration.IProgressItemAccessor<T> {
}
