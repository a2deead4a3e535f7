package com.oblatro.bankfusion.common.service;

import java.util.Map;

/**
 * The platform's subsystems known to this program: each subsystem number with its factory and the
 * class holding the event constants that alternate flows of a microflow refer to.
 */
public interface ISubsystemFactoryRegistry {
    String cvsRevision = "$Revision: 1.1 $";

    /**
     * @return subsystem number to its factory (the factory's class name); a number that is not a key
     *         is not registered
     */
    Map<Integer, Object> getSubsystemFactory();

    /**
     * @return the fully qualified name of the class whose static int constants are the events of the
     *         subsystem
     */
    String getEventsClass(Integer subsystem);
}
