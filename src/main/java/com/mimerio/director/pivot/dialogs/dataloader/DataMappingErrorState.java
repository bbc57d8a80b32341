/*
 * Three states, OK, WARNING and ERROR, whose ordinals rise in that order.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

public enum DataMappingErrorState {
    OK, WARNING, ERROR
}
