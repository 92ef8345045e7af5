/*
 * Names two kinds of stored content, image and data.
 */
package pl.dorvovio.matrix.io.files;

public enum DataType {

	image, data;
}
