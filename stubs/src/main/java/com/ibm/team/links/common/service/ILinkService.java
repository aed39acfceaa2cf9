// Stand-in for the links component's service: gives its service library.
package com.ibm.team.links.common.service;

public interface ILinkService {

	<T> T getServiceLibrary(Class<T> library);
}
