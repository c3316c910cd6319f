/*
 * Declares an empty final class with no fields or methods.
 */
package ar.edu.ixterio.semmobile.fragment;

public final class FragmentEmptyC{
}
