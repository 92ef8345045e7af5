package pl.dorvovio.matrix.model.settings;

import pl.dorvovio.matrix.model.Model;

/**
 * An entry of the in-memory settings section.
 */
public class Setting extends Model {
}
