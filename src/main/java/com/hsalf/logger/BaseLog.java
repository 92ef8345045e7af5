/*
 * Declares a logging contract with no behavior of its own. It has five levels, i, d, v, w and e,
 * under the INFO, DEBUG, VERBOSE, WARN and ERROR headings, and each level has the same five
 * overloads. These take a message alone, a tag and message, those plus an enable flag, those plus
 * a Throwable, or both extras together. A concrete subclass decides where output goes, which tag
 * the one-argument form uses and what the flag does.
 */
package com.hsalf.logger;

/**Contains the base logging methods.
 */
public abstract class BaseLog {
    /**
     * This TAG is private, so subclasses can't read it, and in every method with a tag argument
     * the parameter named TAG shadows it.
     */
    private static final String TAG = "BaseLog";

    /*********************************INFO**************************************/

    public abstract void i(String message);

    public abstract void i(String TAG, String message);

    public abstract void i(String TAG, String message, boolean enable);

    public abstract void i(String TAG, String message, Throwable t);

    public abstract void i(String TAG, String message, Throwable t, boolean enable);

    /*********************************DEBUG**************************************/


    public abstract void d(String message);

    public abstract void d(String TAG, String message);

    public abstract void d(String TAG, String message, boolean enable);

    public abstract void d(String TAG, String message, Throwable t);

    public abstract void d(String TAG, String message, Throwable t, boolean enable);

    /*********************************VERBOSE**************************************/


    public abstract void v(String message);

    public abstract void v(String TAG, String message);

    public abstract void v(String TAG, String message, boolean enable);

    public abstract void v(String TAG, String message, Throwable t);

    public abstract void v(String TAG, String message, Throwable t, boolean enable);


    /*********************************WARN**************************************/


    public abstract void w(String message);

    public abstract void w(String TAG, String message);

    public abstract void w(String TAG, String message, boolean enable);

    public abstract void w(String TAG, String message, Throwable t);

    public abstract void w(String TAG, String message, Throwable t, boolean enable);

    /*********************************ERROR**************************************/


    public abstract void e(String message);

    public abstract void e(String TAG, String message);

    public abstract void e(String TAG, String message, boolean enable);

    public abstract void e(String TAG, String message, Throwable t);

    public abstract void e(String TAG, String message, Throwable t, boolean enable);

}
