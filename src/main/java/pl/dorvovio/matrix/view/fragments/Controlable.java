/*
 * Declares the one accessor through which an implementer exposes its AbstractController.
 */
package pl.dorvovio.matrix.view.fragments;

import pl.dorvovio.matrix.view.activities.AbstractController;

public interface Controlable {
    AbstractController getController();
}
