/*
 * Reads a service definition XML file into its class name, template, source text and lists of
 * functions, variables and datasets. parse is the only way to fill an instance; it walks the
 * root's direct children once and hands each recognised element to its holder class, skipping
 * other tags and text. The getters then give indexed access in document order.
 */
package com.alvavia.service;

import com.alvavia.platform.data.Variant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A service definition, read from its XML file:
 * root element <code>service</code> (attributes class, template) holding
 * <code>function</code> (id, state), <code>variable</code> (id, type; the value as text),
 * <code>dataset</code> (id, io) with <code>column</code> (id, type, size),
 * and one <code>source</code> (the Java of the functions the service uses).
 * A missing attribute reads as "".
 */
public class ServiceInfo {
	private String className;
	private String template;
	private String source;
	private List functionList = new ArrayList();
	private List variableList = new ArrayList();
	private List datasetList = new ArrayList();

	/**
	 * Uses a default DocumentBuilderFactory; malformed XML surfaces as SAXException and an
	 * unreadable file as IOException.
	 */
	public static ServiceInfo parse(File file) throws ParserConfigurationException, SAXException, IOException {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();

		ServiceInfo info = new ServiceInfo();
		info.className = root.getAttribute("class");
		info.template = root.getAttribute("template");

		// Only direct children of the root are looked at, so a function or dataset nested deeper
		// is ignored.
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element el = (Element) nodes.item(i);
			String name = el.getTagName();
			if (name.equals("function")) {
				info.functionList.add(new ServiceFunction(el.getAttribute("id"), el.getAttribute("state")));
			} else if (name.equals("variable")) {
				// The value is always a STRING Variant of the element's full text, whatever the
				// type attribute says.
				info.variableList.add(new ServiceVariable(el.getAttribute("id"), el.getAttribute("type"),
						new Variant(el.getTextContent())));
			} else if (name.equals("dataset")) {
				ServiceDataset ds = new ServiceDataset(el.getAttribute("id"), el.getAttribute("io"));
				// getElementsByTagName searches all descendants of the dataset, not only its
				// direct children.
				NodeList columns = el.getElementsByTagName("column");
				for (int j = 0; j < columns.getLength(); j++) {
					Element col = (Element) columns.item(j);
					ds.addColumnInfo(new ServiceColumnInfo(col.getAttribute("id"), col.getAttribute("type"),
							Integer.parseInt(col.getAttribute("size"))));
				}
				info.datasetList.add(ds);
			} else if (name.equals("source")) {
				// If several source elements appear, the last one wins.
				info.source = el.getTextContent();
			}
		}
		return info;
	}

	public String getTemplate() {
		return template;
	}

	public String getClassName() {
		return className;
	}

	// null when the definition has no source element
	public String getSource() {
		return source;
	}

	public int getServiceFunctionCount() {
		return functionList.size();
	}

	public ServiceFunction getServiceFunction(int index) {
		return (ServiceFunction) functionList.get(index);
	}

	public int getServiceVariableCount() {
		return variableList.size();
	}

	public ServiceVariable getServiceVariable(int index) {
		return (ServiceVariable) variableList.get(index);
	}

	public int getServiceDatasetCount() {
		return datasetList.size();
	}

	public ServiceDataset getServiceDataset(int index) {
		return (ServiceDataset) datasetList.get(index);
	}
}
