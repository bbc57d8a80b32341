/*
 * Adds one shortcut to the Terra dialog skin: key code 10 on a DirectorDialog that has a wizard
 * moves that wizard forward, and every other key keeps the default handling.
 */
package com.mimerio.director.pivot.controls.skin;

import com.mimerio.director.pivot.dialogs.DirectorDialog;

import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Keyboard;
import org.apache.pivot.wtk.skin.terra.TerraDialogSkin;

public class DirectorDialogSkin extends TerraDialogSkin {

    @Override
    public boolean keyPressed(Component component, int keyCode, Keyboard.KeyLocation keyLocation) {
        if (keyCode == 10 && component instanceof DirectorDialog) {
            final DirectorDialog directorDialog = (DirectorDialog) component;
            if (directorDialog.genericWizard != null) {
                // The wizard step is queued with queueCallback instead of being run inside the key
                // handler, and returning true stops the Terra skin from also handling this key.
                ApplicationContext.queueCallback(new Runnable() {
                    @Override
                    public void run() {
                        directorDialog.genericWizard.progress();
                    }
                });
                return true;
            }
        }
        return super.keyPressed(component, keyCode, keyLocation);
    }


}
