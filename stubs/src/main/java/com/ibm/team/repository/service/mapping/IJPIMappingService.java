// Stand-in for the team platform's mapping of items to their public resource URIs; the plug-in only hands it on.
package com.ibm.team.repository.service.mapping;

public interface IJPIMappingService {
}
