package ar.edu.ixterio.semmobile.interfaces;

import java.io.Serializable;

/**
 * Hears the item a list's user picked.
 */
public interface OnSelect {
    void select(Serializable entity);
}
