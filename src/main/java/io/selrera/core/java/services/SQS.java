/*
 * Declares only the SQS service type constant; the abstract class adds no members of its own.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

public abstract class SQS implements Service2<SQS> {
    public static enum Type implements ServiceType {
        SQS
    }
}
