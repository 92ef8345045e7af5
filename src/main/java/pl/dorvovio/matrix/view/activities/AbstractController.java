/*
 * Declares two abstract no-argument hooks, updateView and doUpdate, for subclasses to implement.
 */
package pl.dorvovio.matrix.view.activities;

public abstract class AbstractController {

    public abstract void updateView();
    public abstract void doUpdate();
}
