/*
 * Declares a test that says whether one element passes.
 */
package com.ibm.team.apt.internal.common.util;

/**
 * Decides which elements pass.
 */
public interface IFilter<T> {

	boolean accept(T element);
}
