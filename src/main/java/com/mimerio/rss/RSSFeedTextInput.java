/*
 * Reads the title, description, name and link children of a textInput element from a shared StAX
 * event reader into a map, stopping at the closing textInput tag. The caller constructs it with
 * the reader just past the textInput start tag and calls read once. The reader is then left past
 * the end tag, and the getters return the stored strings.
 */
package com.mimerio.rss;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class RSSFeedTextInput {
	
    /**
     * Case-sensitive local name whose end tag finishes read.
     */
    public static final String TEXT_INPUT = "textInput";
    
    /**
     * Unlike the other readers' enums it carries no required flag, because read treats all four
     * children as required.
     */
    private enum Element {
        TITLE("title"), DESCRIPTION("description"), NAME("name"), LINK("link");
        
        private static Map<String, Element> namedElements;

        static {
            namedElements = new HashMap<String, Element>();
            for (Element el : Element.values()) {
                namedElements.put(el.xmlName, el);
            }
        }

        private final String xmlName;

        Element(String xmlName) {
            this.xmlName = xmlName;
        }

        public String getName() {
            return this.xmlName;
        }
        
        public static Element findElement(String name) {
            return namedElements.get(name);
        }
    }

    /** Pairs of <Elements, String value> forming a tree for the RSS feed text input. */
    private Map<Element, String> elements       = new HashMap<Element, String>();
    
    /** XML event reader pointing to the feed text input. */
    private XMLEventReader       reader         = null;

	public String getTitle() {
		return elements.get(Element.TITLE);
	}

	public String getDescription() {
		return elements.get(Element.DESCRIPTION);
	}

	public String getName() {
		return elements.get(Element.NAME);
	}

	public String getLink() {
		return elements.get(Element.LINK);
	}

	public RSSFeedTextInput(XMLEventReader reader) {
	    this.reader = reader;
	}

	/**
	 * Throws XMLStreamException on an unknown child, on any of the four children missing, or on
	 * the stream ending before the closing tag.
	 */
	public void read() throws XMLStreamException {
	    XMLEvent  event = null;
        boolean finished = false;
        
        while (reader.hasNext()) {
            event = reader.nextEvent();
            
            if (event.isStartElement()) {
                StartElement elem = event.asStartElement();
                QName        qName = elem.getName();
                String name = qName.getLocalPart();
                Element el = Element.findElement(name);
                if (el != null) {
                    // get next event
                    event = reader.nextEvent();
                    // Takes only the one event after the start tag and does not trim it. If that
                    // event is the end tag, it is consumed here and the value is "", which still
                    // counts as present.
                    String value = event.isCharacters() ? event.asCharacters().getData() : "";
                    elements.put(el, value);
                } else {
                    // Unknown children abort the read rather than being skipped.
                    throw new XMLStreamException(String.format("Unknown element '%1$s'", qName), event.getLocation());
                }
            } else if (event.isEndElement()) {
                String name = event.asEndElement().getName().getLocalPart();
                if (TEXT_INPUT.equals(name)) {
                    finished = true;
                    break;
                }
            }
        }
        if (finished) {
            // check for missing elements
            for (Element el : Element.values()) {
                // Only null counts as missing; empty strings pass.
                if (elements.get(el) == null) {
                    throw new XMLStreamException(String.format("Missing required element '%1$s' of %2$s!", el.getName(), TEXT_INPUT), event.getLocation());
                }
            }
        } else {
            // Carries no location because the stream ran out before a closing tag.
            throw new XMLStreamException(String.format("Missing end element tag for '%1$s'!", TEXT_INPUT));
        }
    }	
}
