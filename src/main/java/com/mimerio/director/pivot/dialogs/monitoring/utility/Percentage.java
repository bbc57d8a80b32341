/*
 * An empty class that declares no fields or methods.
 */
package com.mimerio.director.pivot.dialogs.monitoring.utility;

public class Percentage {
}
