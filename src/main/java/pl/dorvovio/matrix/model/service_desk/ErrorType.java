/*
 * Subclasses DefaultListItem unchanged; only the type name sets its instances apart.
 */
package pl.dorvovio.matrix.model.service_desk;

public class ErrorType extends DefaultListItem {

}
