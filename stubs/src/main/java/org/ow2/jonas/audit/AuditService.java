// Stand-in for the server's audit service; only its name is used, as a logger's.
package org.ow2.jonas.audit;

/**
 * The audit service.
 */
public interface AuditService {
}
