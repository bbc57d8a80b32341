/*
 * Stands in for org.apache.pivot.wtk.HyperlinkButton, a class of a newer Apache Pivot that no
 * registry serves (Pivot 2.0.5 has none); written from the project's callers, with only the members
 * they use.
 */
package org.apache.pivot.wtk;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Link button that opens its URI in the desktop's browser when pressed.
 */
public class HyperlinkButton extends LinkButton {
    private final URI uri;

    /** A link that shows its own URI. */
    public HyperlinkButton(String uri) throws URISyntaxException {
        this(uri, uri);
    }

    public HyperlinkButton(String text, String uri) throws URISyntaxException {
        super(text);
        this.uri = new URI(uri);
        getButtonPressListeners().add(button -> {
            try {
                Desktop.getDesktop().browse(this.uri);
            } catch (IOException ex) {
                Alert.alert(MessageType.ERROR, ex.getMessage(), getWindow());
            }
        });
    }
}
