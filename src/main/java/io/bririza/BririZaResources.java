/*
 * Declares an empty final class that has no fields or methods.
 */
package io.bririza;

public final class BririZaResources {
}
