/*
 * Hands out a random UUID per project area as the eTag of its configuration data, keeping it in a
 * map keyed by the area's item id. getETag reads under the shared read lock and, on a miss,
 * generates and stores a new value under the exclusive write lock. projectAreasChanged drops the
 * entries of the changed areas under the write lock, so the next getETag for any of them yields a
 * new value.
 */
package com.ibm.team.apt.internal.service.projectarea;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.service.listener.IProjectAreaChangeListener;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Keeps track of eTags for project configuration data, one per project area.  The eTag of a
 * project area is discarded when that project area changes.
 *
 */
public class ProjectConfigurationETagService extends AbstractService implements  IProjectConfigurationETagService, IProjectAreaChangeListener {
    
    /**
     * Maps a project area item id to its current eTag; each read and write of it happens under
     * fLock.
     */
    private HashMap<UUID,UUID> fValues = new HashMap<UUID, UUID>();
    private ReentrantReadWriteLock fLock = new ReentrantReadWriteLock();

    /* (non-Javadoc)
     * @see com.ibm.team.apt.internal.service.projectarea.IProjectConfigurationETagService#getETag(com.ibm.team.process.common.IProjectAreaHandle)
     */
    public UUID getETag(IProjectAreaHandle projectArea) {
        // Keyed by item id, so distinct handles to the same project area share one eTag.
        UUID key = projectArea.getItemId();
        UUID value;

        ReentrantReadWriteLock.ReadLock readLock = fLock.readLock();
        readLock.lock();
        try {
            value = fValues.get(key);
        } finally {
            readLock.unlock();
        }

        // A missing entry means either no eTag was asked for yet or the area changed since, and
        // both cases get a new random value.
        if (value == null) {
            ReentrantReadWriteLock.WriteLock writeLock = fLock.writeLock();
            writeLock.lock();
            try {
                /* generate a new random UUID */
                value = UUID.generate();
                fValues.put(key, value);
            } finally {
                writeLock.unlock();
            }
        }
        return value;
    }

    public void projectAreasChanged(IProjectAreaHandle[] projectAreaHandles) throws TeamRepositoryException {
        ReentrantReadWriteLock.WriteLock writeLock = fLock.writeLock();
        writeLock.lock();
        try {
            for (IProjectAreaHandle handle: projectAreaHandles) {
                // Ids that have no entry are simply skipped, since HashMap.remove ignores absent
                // keys.
                fValues.remove(handle.getItemId());
            }
        } finally {
            writeLock.unlock();
        }
    }

}
