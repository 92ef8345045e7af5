/*
 * Empty interface that declares no methods, so implementing it adds no behavior.
 */
package com.cyravia.mcm.rest.owncloud;

public interface OwnCloudInterface {
}
