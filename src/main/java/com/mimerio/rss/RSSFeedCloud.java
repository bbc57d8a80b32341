/*
 * Collects the five attributes of a cloud start element into a map and moves a shared StAX event
 * reader past that element's closing tag. The caller creates the object with the reader it is
 * already iterating, then calls read with the start element it has just taken. Afterwards the
 * reader sits past the matching end event, so the caller's loop resumes with the next sibling. The
 * getters read the same map and return null until read has filled it.
 */
package com.mimerio.rss;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class RSSFeedCloud {
	
    public static final String CLOUD = "cloud";
    
    /**
     * read treats every constant as required, so adding one makes that attribute mandatory on
     * every cloud element.
     */
    private enum Attr {
        DOMAIN("domain"), PORT("port"), PATH("path"), 
        REGISTER_PROCEDURE("registerProcedure"), PROTOCOL("protocol");
        
        private static Map<String, Attr> namedAttributes;

        static {
            namedAttributes = new HashMap<String, Attr>();
            for (Attr attr : Attr.values()) {
                namedAttributes.put(attr.xmlName, attr);
            }
        }

        private final String xmlName;

        Attr(String xmlName) {
            this.xmlName = xmlName;
        }

        public String getName() {
            return this.xmlName;
        }
        
        public static Attr findAttribute(String name) {
            return namedAttributes.get(name);
        }
    }
    
    /**
     * Pairs of <Attr, String value> forming a tree for the RSS feed cloud. 
     */
    private Map<Attr, String> attributes        = new HashMap<Attr, String>();
    
    /** XML event reader pointing to the feed cloud. */
    private XMLEventReader    reader            = null;

    public String getDomain() {
        return attributes.get(Attr.DOMAIN);
    }

    /**
     * Returns the raw attribute text; no numeric parsing or range check is done.
     */
    public String getPort() {
        return attributes.get(Attr.PORT);
    }

    public String getPath() {
        return attributes.get(Attr.PATH);
    }

    public String getRegisterProcedure() {
        return attributes.get(Attr.REGISTER_PROCEDURE);
    }

    public String getProtocol() {
        return attributes.get(Attr.PROTOCOL);
    }

    public RSSFeedCloud(XMLEventReader reader) {
        this.reader = reader;
    }
    
    /**
     * Precondition: elem is the cloud start event already taken from reader. Attributes stored
     * before a throw stay in the map.
     */
    public void read(StartElement elem) throws XMLStreamException {
        // get attributes
        Iterator iter = elem.getAttributes();
        while (iter.hasNext()) {
            Attribute attr = (Attribute)iter.next();
            QName     qName = attr.getName();
            String name = qName.getLocalPart();
            Attr at = Attr.findAttribute(name);
            if (at == null) {
                // An unknown attribute aborts the read before the end tag is consumed, leaving the
                // reader just after the cloud start event.
                throw new XMLStreamException(String.format("Unknown attribute '%1$s' of %2$s element!", qName, CLOUD), elem.getLocation());
            }
            attributes.put(at, attr.getValue());
        }

        // fast forward to the end element end
        XMLEvent  event = null;
        boolean   finished = false;
        // Discards every event, child content included, up to the first end element whose local
        // name is cloud.
        while (reader.hasNext()) {
            event = reader.nextEvent();
            if (event.isEndElement()) {
                String name = event.asEndElement().getName().getLocalPart();
                if (CLOUD.equals(name)) {
                    finished = true;
                    break;
                }
            }
        }
        
        // event is non-null here, since finished is set only after an event has been read.
        if (finished) {
            // check for missing attributes
            for (Attr at : Attr.values()) {
                // Only null counts as missing, so an attribute given as an empty string passes.
                if (attributes.get(at) == null) {
                    throw new XMLStreamException(String.format("Missing required attribute '%1$s' of %2$s element!", at.getName(), CLOUD), event.getLocation());
                }
            }
        } else {
            // Carries no location because the stream ran out before a closing tag.
            throw new XMLStreamException(String.format("Missing end element tag for '%1$s'!", CLOUD));
        }
    }
}
