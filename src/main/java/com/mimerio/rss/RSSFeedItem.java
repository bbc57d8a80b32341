/*
 * Reads one item element from a shared StAX event reader into a map keyed by Element, stopping at
 * the closing item tag. Each known child opens a field. Markup nested inside that field, such as
 * b, i, strong or br in a description, is flattened into the field's text instead of being
 * rejected. The caller builds the object with the reader positioned just after the item start tag
 * and calls read once, leaving the reader past the item end tag. getElement and the named getters
 * then read the map, returning null for fields never seen.
 */
package com.mimerio.rss;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class RSSFeedItem {
	
    /**
     * Local name whose end tag finishes read; end tags of nested fields never match it.
     */
    public static final String ITEM = "item";
    
    /**
     * Possible RSS item elements (must adhere to the elements specified in RSS 2).
     */
    public enum Element
    {
        /**
         * Only title and description are checked as required after reading.
         */
        TITLE("title", true), LINK("link", false), DESCRIPTION("description", true), AUTHOR("author", false),
        CATEGORY("category", false), COMMENTS("comments", false), ENCLOSURE("enclosure", false),
        GUID("guid", false), PUB_DATE("pubDate", false), SOURCE("source", false);
        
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
    
    /** Pairs of <Elements, String value> forming a tree for the RSS feed item. */
    private Map<Element, String> elements  = new HashMap<Element, String>();
    
    /** XML event reader pointing to the element.  */
    private XMLEventReader       reader    = null;

	/**
	 * Returns the trimmed, possibly flattened text of a field, "" for an empty element, or null if
	 * the field never appeared.
	 */
	public String getElement(Element elem) {
        return elements.get(elem);
    }

    public String getTitle() {
		return getElement(Element.TITLE);
	}

	public String getLink() {
		return getElement(Element.LINK);
	}

	public String getPubDate() {
		return getElement(Element.PUB_DATE);
	}

	public String getDescription() {
		return getElement(Element.DESCRIPTION);
	}

	public RSSFeedItem(XMLEventReader reader) {
	    this.reader = reader;
	}
	
	public void read() throws XMLStreamException {
        // Known field whose text is still open; later fragments and nested markup are appended to
        // it until its own end tag clears it.
        Element lastElement = null;
        XMLEvent  next;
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
                    lastElement = el;
                    // get next event
                    next = reader.nextEvent();
                    // The first text event replaces any earlier value, so with two category
                    // children only the last one survives.
                    if (next.isCharacters()) {
                        String value = next.asCharacters().getData().trim();
                        elements.put(el, value);
                    } else if (next.isEndElement()) {
                        // An immediate end tag with the same qualified name means an empty
                        // element. The field is closed at once because this end event is consumed
                        // here and never reaches the end-element branch below.
                        if (next.asEndElement().getName().equals(qName)) {
                            // empty element
                            elements.put(el, "");
                            lastElement = null;
                        } else {
                            throw new XMLStreamException(String.format("Expecting end element '%1$s', but got '%2$s'!", qName, next.asEndElement().getName()), next.getLocation());
                        }
                    }
                } else {
                    if (lastElement != null) {
                        // next elements for previous field
                        String tagName = qName.getLocalPart();
                        String value = "";
                        // Inline tags inside an open field are flattened. b, i and strong
                        // contribute their first text event, br contributes a line break, and any
                        // other tag contributes its text or nothing.
                        if (tagName.equals("b") || tagName.equals("i") || tagName.equals("strong")) {
                            // get the next value
                            next = reader.nextEvent();
                            if (next.isCharacters()) {
                                value = next.asCharacters().getData().trim();
                            }
                        } else if (tagName.equals("br")) {
                            value = "\n";
                        } else {
                            // fetch the element's value as well
                            next = reader.nextEvent();
                            if (next.isCharacters()) {
                                value = next.asCharacters().getData().trim();
                            } else if (next.isEndElement() && !next.asEndElement().getName().getLocalPart().equals(tagName)) {
                                throw new XMLStreamException(String.format("Expecting end element '%1$s', but got '%2$s'!", tagName, next.asEndElement().getName()), next.getLocation());
                            }
                        }
                        // Fragments are trimmed before appending, so spacing between them is lost.
                        // For example, a description of Hello <b>big</b> world becomes Hello, then
                        // Hellobig here, then Hellobigworld when the trailing text event is
                        // appended below.
                        String oldValue = elements.get(lastElement);
                        StringBuilder buf = new StringBuilder(oldValue == null ? "" : oldValue);
                        buf.append(value);
                        elements.put(lastElement, buf.toString());
                    } else {
                        // skip unknown elements and find end tag
                        do 
                        {
                            // Skips an unknown element outside any field together with all its
                            // children, up to the first end element with the same qualified name.
                            next = reader.nextEvent();
                        } while (!(next.isEndElement() && next.asEndElement().getName().equals(qName)));
                    }
                }
            } else if (event.isEndElement()) {
                String name = event.asEndElement().getName().getLocalPart();
                if (ITEM.equals(name)) {
                    finished = true;
                    break;
                }
                // check end element
                QName endQName = event.asEndElement().getName();
                // End tags of inline markup such as b fall through without effect; only the open
                // field's own end tag closes it.
                if (lastElement != null && endQName.getLocalPart().equals(lastElement.getName())) {
                    // got corresponding closing tag for the open one - clear lastElement 
                    lastElement = null;
                }
            } else if (event.isCharacters() && lastElement != null) {
                // Text between inline tags of an open field is appended. Text with no open field,
                // such as whitespace between fields, is dropped.
                String value = event.asCharacters().getData().trim();
                String oldValue = elements.get(lastElement);
                StringBuilder buf = new StringBuilder(oldValue == null ? "" : oldValue);
                buf.append(value);
                elements.put(lastElement, buf.toString());
            }   
        }
        if (finished) {
            // check for missing elements
            for (Element el : Element.values()) {
                // Only null counts as missing, so an empty title or description element passes
                // with value "".
                if (el.isRequired() && elements.get(el) == null) {
                    throw new XMLStreamException(String.format("Missing required element '%1$s' of %2$s!", el.getName(), ITEM), event.getLocation());
                }
            }
        } else {
            // RSSFeed's parser catches this exception, so a partly read item is never added to its
            // item list.
            throw new XMLStreamException(String.format("Missing end element tag for '%1$s'!", ITEM));
        }
	}
}
