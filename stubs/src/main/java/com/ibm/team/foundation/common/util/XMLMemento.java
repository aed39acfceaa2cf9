// Stand-in for the foundation's memento read from and written as XML, over a DOM.
package com.ibm.team.foundation.common.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public final class XMLMemento implements IMemento {

	private final Element fElement;

	private XMLMemento(Element element) {
		fElement = element;
	}

	/** The memento of the document's root element; CoreException when the text is not XML. */
	public static XMLMemento createReadRoot(Reader reader) throws CoreException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			return new XMLMemento(builder.parse(new InputSource(reader)).getDocumentElement());
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.foundation.common", "Not a memento: " + e.getMessage(), e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public String getType() {
		return fElement.getNodeName();
	}

	public IMemento[] getChildren() {
		List<IMemento> children = new ArrayList<IMemento>();
		for (Node child = fElement.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				children.add(new XMLMemento((Element) child));
			}
		}
		return children.toArray(new IMemento[children.size()]);
	}

	public String getString(String key) {
		return fElement.hasAttribute(key) ? fElement.getAttribute(key) : null;
	}

	public void putString(String key, String value) {
		fElement.setAttribute(key, value);
	}

	/** The whole document, without an XML declaration. */
	public String asXMLString() throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(fElement.getOwnerDocument()), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}

	@Override
	public String toString() {
		try {
			return asXMLString();
		} catch (IOException e) {
			return getType();
		}
	}
}
