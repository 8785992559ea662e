/*
 * Wraps the JDK DOM and transformer APIs in static helpers that build, parse, serialise, edit and
 * search XML documents. Parsing uses one DocumentBuilderFactory, configured once in the static
 * block, and each call takes a new builder from it. Parse and write errors are swallowed: the
 * parse helpers return null and create writes nothing. Most lookup helpers accept a null element
 * to mean the document's root element.
 */
package com.jaltalor.sipp.diagram.model.serialisation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
* Utility class to simplify DOM XML management.
*/
public class DomUtils {

	/**
	 * After the static block this field is only read, and each parse creates its own
	 * DocumentBuilder from it.
	 */
	private static DocumentBuilderFactory factory;
	
	static {
		factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or external DTDs while parsing
		try {
			// The features are set in sequence inside one try. If one is unsupported, the ones
			// after it are skipped without any report.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {}
	}
	
	public static Document newDocument() {
		Document dom = null;
		try {
			// Returns null if no builder can be created.
			dom = factory.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {}
		return dom;
	}
	
	/**
	 * Null data gives an empty document, while malformed XML gives null, so callers must check the
	 * result. The text is encoded as UTF-8 bytes before parsing.
	 */
	public static Document newDocument(String data) {
		Document dom = null;
		if (data != null)
			try {
				dom = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data.getBytes("UTF-8")));
			} catch (SAXException | IOException | ParserConfigurationException e) {}
		else
			return newDocument();
		return dom;
	}
	
	public static Document newDocument(byte[] data) {
		Document dom = null;
		if (data != null)
			try {
				dom = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
			} catch (SAXException | IOException | ParserConfigurationException e) {}
		else
			return newDocument();
		return dom;
	}

	public static Document newDocument(InputStream in) {
		Document dom = null;
		if (in != null)
			try {
				dom = factory.newDocumentBuilder().parse(in);
			} catch (SAXException | IOException | ParserConfigurationException e) {}
		else
			return newDocument();
		return dom;
	}

	/**
	 * If no transformer can be made or the transformation fails, the string is empty or holds only
	 * what was written before the failure.
	 */
	public static String createString(Document dom, boolean formatted) {
		StringWriter sw = new StringWriter();	
		create(dom, sw, formatted);
		return sw.toString();
	}
	
	/**
	 * output must be an OutputStream or a Writer. Any other object, including null, makes the call
	 * do nothing.
	 */
	public static void create(Document dom, Object output, boolean formatted) {
		
		TransformerFactory transfac = TransformerFactory.newInstance();
		Transformer trans;
		
		try {
			trans = transfac.newTransformer();
		} catch (TransformerConfigurationException e1) {
			return;
		}
		
		trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		trans.setOutputProperty(OutputKeys.METHOD, "xml");
		// Writes a declaration marked standalone with UTF-8 encoding. Indentation is added only
		// when formatted is true.
		trans.setOutputProperty(OutputKeys.STANDALONE, "yes");
		trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		trans.setOutputProperty(OutputKeys.INDENT, formatted ? "yes" : "no");
		
		StreamResult result = null;

		if (output instanceof OutputStream)
			result = new StreamResult((OutputStream)output);
		else if (output instanceof Writer)
			result = new StreamResult((Writer)output);
		
		if (result != null) {
			DOMSource source = new DOMSource(dom);
			try {
				trans.transform(source, result);
			} catch (TransformerException e) {}
		}
	}
	
	/**
	 * With a null parent the element is appended to the document itself and becomes the root, and
	 * the DOM rejects a second root.
	 */
	public static Element addElementNode(Document dom, Element node, String name) {
		Element newNode = dom.createElement(name);
		if (node != null)
			node.appendChild(newNode);
		else
			dom.appendChild(newNode);
		return newNode;
	}

	public static void addText(Document dom, Element node, String content) {
		// Null content becomes an empty text node instead of failing.
		Text text = dom.createTextNode(content != null ? content : "");
		node.appendChild(text);
	}

	public static Element addTextNode(Document dom, Element node, String name, String content) {
		Element newNode = addElementNode(dom, node, name);
		addText(dom, newNode, content);
		return newNode;
	}
	
	public static void addAttribute(Document dom, Element node, String name, String value) {
		if (node == null) {
			node = dom.getDocumentElement(); 
		}
		
		node.setAttribute(name, value);
	}

	/**
	 * Returns only direct children that are elements, in document order; text, comments and deeper
	 * descendants are skipped. Unlike findElements, a document without a root element throws here.
	 */
	public static Element[] getElements(Document dom, Element node) {
		List<Element> nodes = new ArrayList<Element>();
		if (node == null) {
			node = dom.getDocumentElement();
		}
		NodeList found = node.getChildNodes();
		for (int i = 0; i < found.getLength(); i++)
			if (found.item(i).getNodeType() == Node.ELEMENT_NODE)
				nodes.add((Element)found.item(i));

		return nodes.toArray(new Element[nodes.size()]);
	}

	public static String getAttribute(Document dom, Element node, String name) {
		if (node == null) {
			node = dom.getDocumentElement(); 
		}
		
		// The DOM returns an empty string, not null, for a missing attribute.
		return node.getAttribute(name);
	}

	public static String getText(Document dom, Element node) {
		if (node == null) {
			node = dom.getDocumentElement();
		}
		// The result concatenates the text of all descendants.
		return node.getTextContent();
	}

	/**
	 * Returns an empty string when nothing matches, so a missing element and an empty one look the
	 * same.
	 */
	public static String findTextElement(Document dom, Element node, String name) {
		node = findElement(dom, node, name);
		if (node != null)
			return node.getTextContent();
		else
			return "";
	}

	public static Element findElement(Document dom, Element node, String name) {
		if (node == null) {
			node = dom.getDocumentElement();
		}
		
		// getElementsByTagName searches all descendants in document order, excluding the start
		// element, so the first match may be nested deeply.
		NodeList found = node.getElementsByTagName(name);
		for (int n = 0; n < found.getLength(); n++)
			if (found.item(n) instanceof Element)
				return (Element)found.item(n);
		return null;
	}

	public static Element[] findElements(Document dom, Element node, String name) {
		List<Element> nodes = new ArrayList<Element>();
		if (node == null) {
			node = dom.getDocumentElement();
		}
		
		// Only this variant guards against a document with no root element, returning an empty
		// array.
		if (node == null)
			return new Element[0];
		
		NodeList found = node.getElementsByTagName(name);
		for (int n = 0; n < found.getLength(); n++)
			if (found.item(n) instanceof Element)
				nodes.add((Element)found.item(n));

		return nodes.toArray(new Element[nodes.size()]);
	}

	/**
	 * Both the tag name and the exact attribute value must match. A missing attribute reads as an
	 * empty string, so value "" also matches elements that lack the attribute.
	 */
	public static Element findElement(Document dom, Element node, String name, String attribute, String value) {
		if (node == null) {
			node = dom.getDocumentElement();
		}
		
		NodeList found = node.getElementsByTagName(name);
		for (int n = 0; n < found.getLength(); n++)
			if (found.item(n) instanceof Element && ((Element)found.item(n)).getAttribute(attribute).equals(value))
				return (Element)found.item(n);
		return null;
	}
	
	public static Element[] findElements(Document dom, Element node, String name, String attribute, String value) {
		List<Element> nodes = new ArrayList<Element>();
		if (node == null) {
			node = dom.getDocumentElement();
		}
		
		NodeList found = node.getElementsByTagName(name);
		for (int n = 0; n < found.getLength(); n++)
			if (found.item(n) instanceof Element && ((Element)found.item(n)).getAttribute(attribute).equals(value))
				nodes.add((Element)found.item(n));

		return nodes.toArray(new Element[nodes.size()]);
	}

	/**
	 * Searches only the given array without descending into children, and the first match wins.
	 */
	public static Element findElement(Element[] nodes, String attribute, String value) {
		for (Element node : nodes)
			if (node.getAttribute(attribute).equals(value))
					return node;
		return null;
	}

	public static Element[] findElements(Element[] nodes, String attribute, String value) {
		List<Element> filtered = new ArrayList<Element>();
		for (Element node : nodes)
			if (node.getAttribute(attribute).equals(value))
				filtered.add(node);
		return filtered.toArray(new Element[filtered.size()]);
	}

}
