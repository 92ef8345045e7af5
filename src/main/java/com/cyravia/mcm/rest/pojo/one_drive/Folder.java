/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.cyravia.mcm.rest.pojo.one_drive;

public class Folder {
}
