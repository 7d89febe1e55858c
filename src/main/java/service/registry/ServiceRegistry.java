/*
 * Declares registration by class, instance or ServiceFactory, each returning a
 * ServiceRegistration, and build producing a ServiceContainer.
 */
package service.registry;

import ni.ServiceFactory;

public interface ServiceRegistry {
    ServiceContainer build();

    <T> ServiceRegistration register(Class<T> cls);

    <T> ServiceRegistration register(T serviceObject);

    <T> ServiceRegistration register(ServiceFactory serviceFactory);
}
