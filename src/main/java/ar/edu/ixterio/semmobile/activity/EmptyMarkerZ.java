/*
 * An empty final class with no fields, methods or constructors declared.
 */
package ar.edu.ixterio.semmobile.activity;

public final class EmptyMarkerZ
{
}
