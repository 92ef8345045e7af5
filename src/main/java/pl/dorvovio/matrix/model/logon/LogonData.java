package pl.dorvovio.matrix.model.logon;

import pl.dorvovio.matrix.model.Model;

/**
 * Picture data of the logon screen (the logo shown after logon), handed to PictureDownloader like
 * any other model with an image path.
 */
public class LogonData extends Model {
}
