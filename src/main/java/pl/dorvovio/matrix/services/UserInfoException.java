/*
 * A checked exception carrying a message and, through the second constructor, an underlying cause.
 */
package pl.dorvovio.matrix.services;

public class UserInfoException extends Exception
{
    public UserInfoException(String detailMessage)
    {
        super(detailMessage);
    }

    public UserInfoException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }
}
