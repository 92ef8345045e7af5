/*
 * Enumerates four HTTP request methods as constants, one per verb.
 */
package pl.dorvovio.matrix.json.client;

public enum RequestMethodEnum { GET, POST, PUT, DELETE }
