/*
 * Reads the child elements of an image element from a shared StAX event reader into a map keyed by
 * the Element enum, stopping at the closing image tag. The caller constructs it with the reader
 * positioned just after the image start tag and then calls read once; the reader is left just past
 * the end tag. Width and height start with defaults that a child element overrides, and the int
 * getters parse whatever text was stored.
 */
package com.mimerio.rss;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class RSSFeedImage {
	
    public static final String IMAGE = "image";
    
    /**
     * Possible RSS image elements (must adhere to the elements specified in RSS 2).
     */
    public enum Element
    {
        /**
         * Only url, title and link are checked as required after reading; the other three may be
         * absent.
         */
        URL("url", true), TITLE("title", true), LINK("link", true),
        WIDTH("width", false), HEIGHT("height", false), DESCRIPTION("description", false);
        
        private static Map<String, Element> namedElements;
        
        static 
        {
            namedElements = new HashMap<String, Element>();
            for (Element el : Element.values()) {
                namedElements.put(el.xmlName, el);
            }
        }

        private final String  xmlName;
        private final boolean isRequired;

        Element(String xmlName, boolean isRequired) {
            this.xmlName = xmlName;
            this.isRequired = isRequired;
        }

        public String getName() {
            return this.xmlName;
        }
        
        public boolean isRequired() {
            return this.isRequired;
        }
        
        public static Element findElement(String name) {
            return namedElements.get(name);
        }
    }
    
    /** Pairs of <Elements, String value> forming a tree for the RSS feed image. */
    private Map<Element, String> elements       = new HashMap<Element, String>();
    
    /** XML event reader pointing to the feed image. */
    private XMLEventReader       reader         = null;

	public String getUrl() {
		return elements.get(Element.URL);
	}

	public String getTitle() {
		return elements.get(Element.TITLE);
	}

	public String getLink() {
		return elements.get(Element.LINK);
	}

	/**
	 * Parses the stored text on every call; an empty width element stores "" and makes this throw
	 * NumberFormatException.
	 */
	public int getWidth() {
		return Integer.parseInt(elements.get(Element.WIDTH));
	}

	public int getHeight() {
		return Integer.parseInt(elements.get(Element.HEIGHT));
	}

	public String getDescription() {
		return elements.get(Element.DESCRIPTION);
	}

	/**
	 * Width 88 and height 31 are seeded so the int getters have a value when the feed omits them;
	 * read overwrites them only if those elements appear.
	 */
	public RSSFeedImage(XMLEventReader reader) {
	    this.reader = reader;
	    elements.put(Element.WIDTH, "88");
        elements.put(Element.HEIGHT, "31");
	}
	
	/**
	 * Throws XMLStreamException on a child name outside Element, on a missing required child, or
	 * if the stream ends before the closing image tag.
	 */
	public void read() throws XMLStreamException {
        XMLEvent  event = null;
	    boolean   finished = false;
	    
	    while (reader.hasNext()) {
	        event = reader.nextEvent();
	        
	        // Text events between children match neither branch and are dropped.
	        if (event.isStartElement()) {
	            StartElement elem = event.asStartElement();
                QName        qName = elem.getName();
	            String name = qName.getLocalPart();
	            Element el = Element.findElement(name);
	            if (el != null) {
	                // get next event
	                event = reader.nextEvent();
	                // Takes only the one event after the start tag and does not trim it, so a
	                // title with surrounding spaces keeps them. If that event is the end tag, it
	                // is consumed here and the value is "". Text split over several events keeps
	                // only its first part unless the factory coalesces text, as RSSFeed's does.
	                String value = event.isCharacters() ? event.asCharacters().getData() : "";
	                elements.put(el, value);
	            } else {
	                // Unknown children abort the whole read rather than being skipped.
	                throw new XMLStreamException(String.format("Unknown element '%1$s'", qName), event.getLocation());
	            }
	        } else if (event.isEndElement()) {
	            String name = event.asEndElement().getName().getLocalPart();
	            if (IMAGE.equals(name)) {
	                finished = true;
	                break;
	            }
	        }
	    }

	    if (finished) {
	        // check for missing elements
	        for (Element el : Element.values()) {
	            // Only null counts as missing, so an empty required element such as url passes
	            // with value "".
	            if (el.isRequired() && elements.get(el) == null) {
	                throw new XMLStreamException(String.format("Missing required element '%1$s' of %2$s!", el.getName(), IMAGE), event.getLocation());
	            }
	        }
	    } else {
            throw new XMLStreamException(String.format("Missing end element tag for '%1$s'!", IMAGE));
	    }
    }
}
