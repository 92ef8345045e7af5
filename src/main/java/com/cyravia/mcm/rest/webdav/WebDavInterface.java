/*
 * An empty interface in the webdav package that declares no methods.
 */
package com.cyravia.mcm.rest.webdav;

public interface WebDavInterface {
}
