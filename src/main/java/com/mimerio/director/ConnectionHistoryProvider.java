package com.mimerio.director;

import com.mimerio.ConnectionInfo;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.util.Logging;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * The most recently used connections, newest first, one per display name (case ignored), at most
 * {@value #MAX_ENTRIES}. They are kept in the MruConnectionsXml preference as
 * <code>&lt;connections&gt;&lt;connection&gt;serializable form&lt;/connection&gt;...&lt;/connections&gt;</code>,
 * one connection a line.
 */
public class ConnectionHistoryProvider
{
	private static final Logging log = new Logging(ConnectionHistoryProvider.class);

	private static final int MAX_ENTRIES = 10;
	private static final String ROOT_ELEMENT = "connections";
	private static final String CONNECTION_ELEMENT = "connection";

	private final DirectorMain appObj;

	public ConnectionHistoryProvider(DirectorMain appObj)
	{
		this.appObj = appObj;
	}

	/**
	 * @return The stored connections, newest first; what could be read if the value is damaged.
	 */
	public List<ConnectionInfo> getConnectionHistory()
	{
		List<ConnectionInfo> history = new ArrayList<ConnectionInfo>();
		String xml = appObj.preferences.getMruConnectionsXml();
		if (xml == null || xml.isEmpty()) {
			return history;
		}
		try {
			XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
			while (reader.hasNext()) {
				if (reader.next() == XMLStreamReader.START_ELEMENT
					&& reader.getLocalName().equals(CONNECTION_ELEMENT)) {
					history.add(ConnectionInfo.fromSerializableForm(reader.getElementText()));
				}
			}
			reader.close();
		} catch (XMLStreamException | RuntimeException ex) {
			log.except("Reading the connection history", ex);
		}
		return history;
	}

	/**
	 * Puts the connection first, dropping an older entry with the same display name and the
	 * oldest entries beyond the limit, and saves the list.
	 */
	public void addConnectionDetails(ConnectionInfo ci)
	{
		List<ConnectionInfo> history = getConnectionHistory();
		String name = ci.getDisplayName();
		history.removeIf(old -> old.getDisplayName().equalsIgnoreCase(name));
		history.add(0, ci);
		if (history.size() > MAX_ENTRIES) {
			history.subList(MAX_ENTRIES, history.size()).clear();
		}
		StringWriter out = new StringWriter();
		try {
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
			writer.writeStartElement(ROOT_ELEMENT);
			for (ConnectionInfo info : history) {
				writer.writeCharacters("\n");
				writer.writeStartElement(CONNECTION_ELEMENT);
				writer.writeCharacters(info.toSerializableForm());
				writer.writeEndElement();
			}
			writer.writeCharacters("\n");
			writer.writeEndElement();
			writer.close();
		} catch (XMLStreamException ex) {
			log.except("Writing the connection history", ex);
			return;
		}
		appObj.preferences.setMruConnectionsXml(out.toString());
		appObj.preferences.flush();
	}
}
