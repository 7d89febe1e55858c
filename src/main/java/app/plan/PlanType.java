/*
 * Enumerates two plan kinds, USER and SUBSCRIPTION, each implementing b_2.
 */
package app.plan;

import pe.b_2;

public enum PlanType implements b_2 {
    USER,
    SUBSCRIPTION;
}
