/*
 * Empty class with no fields or methods.
 */
package pl.dorvovio.matrix.utils;

public class Permission{

}
