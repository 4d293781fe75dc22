/*
 * Abstract base type that declares no members of its own.
 */
package Raldeno;

public abstract class Widget
{
}
