package com.mimerio.director.pivot.dialogs;

/**
 * {@code GenericDialogPage} is the base class for pages of a
 * {@code GenericDialog}.
 *
 * @param <T>
 *            the type of the object referenced
 */
public abstract class GenericDialogPage<T> {
    protected abstract String getContentFileName();

    protected T dataObject;

    public GenericDialogPage(T obj) {
        dataObject = obj;
    }

    public T getDataObject() {
        return dataObject;
    }

    /**
     * Empty by default; pages override it to set titles and handlers on their bound controls.
     */
    protected void afterBind() {

    }

    /**
     * Each page fills its controls from the data object here.
     */
    protected abstract void init();

}
