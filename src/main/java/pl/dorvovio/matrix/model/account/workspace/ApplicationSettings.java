package pl.dorvovio.matrix.model.account.workspace;

/**
 * Type of workspace.Application's applicationSettings field, which nothing sets.
 */
public class ApplicationSettings {
}
