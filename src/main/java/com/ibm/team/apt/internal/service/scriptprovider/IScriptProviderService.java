package com.ibm.team.apt.internal.service.scriptprovider;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The ScriptProvider service coalesces multiple scripts into one HTTP
 * response and returns the contents of the scripts, separated by a
 * delimiter for easy receipt and reading. See {@link ScriptProviderService}.
 */
public interface IScriptProviderService extends ITeamRestService {}
