// Stand-in for the admin console's marker of the services it calls.
package org.ow2.kerneos.core.service;

/**
 * A service the console calls by name.
 */
public interface KerneosSimpleService {
}
