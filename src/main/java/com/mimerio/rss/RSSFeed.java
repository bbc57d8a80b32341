package com.mimerio.rss;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/** 
 * RSS feed root element.
 * 
 */
public class RSSFeed
{
    /**
     * Possible RSS feed elements (must adhere to the elements specified in RSS 2).
     */
    public enum Element
    {
        TITLE("title", true), LINK("link", true), DESCRIPTION("description", true), 
        LANGUAGE("language", false), COPYRIGHT("copyright", false), MANAGING_EDITOR("managingEditor", false), WEB_MASTER("webMaster", false),
        PUB_DATE("pubDate", false), LAST_BUILD_DATE("lastBuildDate", false), CATEGORY("category", false), GENERATOR("generator", false),
        DOCS("docs", false), CLOUD("cloud", false), TTL("ttl", false), IMAGE("image", false), RATING("rating", false), 
        TEXT_INPUT("textInput", false), SKIP_HOURS("skipHours", false), SKIP_DAYS("skipDays", false),
        ITEM("item", false);
        
        /**
         * Enum constructors cannot touch static fields, so the name lookup is filled here, after
         * all constants exist.
         */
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
        
        /**
         * Returns null for unlisted names such as rss or channel; matching is exact and
         * case-sensitive.
         */
        public static Element findElement(String name) {
            return namedElements.get(name);
        }
    }
    
    /**
     * Pairs of <Element, String value> forming a tree for the RSS feed root element. 
     */
    private Map<Element, String> elements = new HashMap<Element, String>();

    /** RSS feed items list. */
    private List<RSSFeedItem> items       = new ArrayList<RSSFeedItem>();

    /** RSS feed image. */
    private RSSFeedImage      image       = null;
	  
    /** RSS feed cloud. */
    private RSSFeedCloud      cloud       = null;
	  
    /** RSS feed text input. */
    private RSSFeedTextInput  textInput   = null;
	  
    /**
     * RSS feed element value accessor.
     * 
     * @param elem  RSSFeedElement RSS feed element to get value from 
     * 
     * @return String value of the RSS feed element
     */
	public String getElement(Element elem) {
	    // Null when the feed lacked the element; a repeated header element keeps its last value.
	    return elements.get(elem);
	}

    /**
     * RSS feed image accessor.
     * 
     * @return RSSFeedImage image of the RSS feed
     */
	public RSSFeedImage getImage() {
	    return image;
	}

    /**
     * RSS feed cloud accessor.
     * 
     * @return RSSFeedCloud cloud of the RSS feed
     */
	public RSSFeedCloud getCloud() {
	    return cloud;
	}

    /**
     * RSS feed text input accessor.
     * 
     * @return RSSFeedTextInput text input of the RSS feed
     */
	public RSSFeedTextInput getTextInput() {
	    return textInput;
	}

    /**
     * RSS feed items list accessor.
     * 
     * @return List<RSSFeedItem>  List of feed items
     */
	public List<RSSFeedItem> getItems() {
	    return items;
	}
	
	/**
	 * Milliseconds: 5000 to connect, 3000 per blocking read. URLConnection's default of 0 would
	 * wait forever on a stalled server.
	 */
	private static final int CONN_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 3000;
	
	/**
	 * Helper parser for RSS feeds.
	 * It uses StAX event reader for XML parsing and delegates the image,
	 * cloud, text input and item elements to their own readers.
	 */
	private class RSSFeedParser {
	    private URL         url = null;
	    private InputStream in  = null;
	    
        /**
         * Connects at once, so connection failures surface as IOException before parsing. As an
         * inner class the parser fills the enclosing feed's fields.
         */
        public RSSFeedParser(String stringURL) throws MalformedURLException, IOException {
            url = new URL(stringURL);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(CONN_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            in = conn.getInputStream();
        }
        
	    public void readFeed() throws IOException {
	        boolean          inFeedHeader = true;
	        XMLInputFactory  factory      = XMLInputFactory.newInstance();
	        // Stops the parser from resolving external entities declared in the fetched document.
	        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	        factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
	        XMLEvent         event;
	        
            // Parse errors, including missing children reported by the delegated readers, are
            // printed, not rethrown; the feed keeps what was read before.
            XMLEventReader reader = null;
            try {
                reader = factory.createXMLEventReader(in);
                while (reader.hasNext()) {
                    event = reader.nextEvent();
                    
                    if (event.isStartElement()) {
                        StartElement elem = event.asStartElement();
                        QName        qName = elem.getName();
                        String name = qName.getLocalPart();
                        Element el = Element.findElement(name);
                        // Unlisted elements such as rss and channel are passed over, so their
                        // children are still visited.
                        if (el == null) {
                            continue;
                        }
                        // Delegated readers consume events through their own end tag, so titles
                        // and links inside items or the image never overwrite channel values.
                        switch (el) {
                        case IMAGE:
                            image = new RSSFeedImage(reader);
                            image.read();
                            break;
                         
                        case CLOUD:
                            cloud = new RSSFeedCloud(reader);
                            // Cloud data lives in attributes of the already consumed start tag, so
                            // it is passed along.
                            cloud.read(elem);
                            break;
                         
                        case TEXT_INPUT:
                            textInput = new RSSFeedTextInput(reader);
                            textInput.read();
                            break;
                         
                        case ITEM:
                            inFeedHeader = false;
                            RSSFeedItem item = new RSSFeedItem(reader);
                            item.read();
                            items.add(item);
                            break;
                            
                        // Only the event after the start tag is examined: trimmed text becomes the
                        // value, and an immediate matching end tag stores an empty string.
                        default:
                            event = reader.nextEvent();
                            if (event.isCharacters()) {
                                String value = event.asCharacters().getData().trim();
                                elements.put(el, value);
                            } else if (event.isEndElement()) {
                                if (event.asEndElement().getName().equals(qName)) {
                                    elements.put(el, "");
                                } else {
                                    throw new XMLStreamException(String.format("Expecting end element '%1$s', but got '%2$s'!", qName, event.asEndElement().getName()), event.getLocation());
                                }
                            }
                            break;
                        }
                    } else if (event.isEndElement()) {
                    }
                }
                
            } catch (XMLStreamException xse) {
                System.err.println(xse.getMessage());
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (XMLStreamException xse) {
                    System.err.println(xse.getMessage());
                } finally {
                    in.close();
                }
            }
	    }
	}
	
    /**
     * Main entry: creates feed parser instance, and reads the feed.
     * 
     * @param stringURL     String URL of the RSS feed to read
     * @throws IOException 
     * @throws MalformedURLException 
     * 
     */
	public void readFeed(String stringURL) throws MalformedURLException, IOException {
	    // Each call fetches again; values found replace earlier ones, but items are added to the
	    // existing list.
	    RSSFeedParser parser = new RSSFeedParser(stringURL);
	    parser.readFeed();
	}
}
