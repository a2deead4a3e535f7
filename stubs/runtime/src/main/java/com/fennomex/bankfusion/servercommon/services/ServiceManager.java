/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code uses, so that it
 * compiles; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.servercommon.services;

import com.fennomex.bankfusion.servercommon.StandInRuntime;

/**
 * The platform's registry of services.
 */
public final class ServiceManager {

    /** Name of the repository service ({@link com.fennomex.bankfusion.persistence.services.repository.IRepositoryService}). */
    public static final String REPOSITORY_SERVICE = "RepositoryService";

    private ServiceManager() {
    }

    /** @return the service registered under name (platform) */
    public static Object getService(String name) {
        throw StandInRuntime.notAvailable("ServiceManager.getService(" + name + ")");
    }
}
