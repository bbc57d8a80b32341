/*
 * Declares an empty class with no fields or methods.
 */
package com.mimerio.director.pivot.info;

public class GenericTableInfo {
}
