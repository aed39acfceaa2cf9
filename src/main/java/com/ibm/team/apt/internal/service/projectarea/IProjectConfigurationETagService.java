package com.ibm.team.apt.internal.service.projectarea;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.UUID;

/**
 * Tracks project configuration data eTags.
 *
 */
public interface IProjectConfigurationETagService {
    /**
     * @param projectArea the handle of the project area for which information is required
     * @return the current eTag for the project configuration data.
     */
    UUID getETag(IProjectAreaHandle projectArea);
}
