package com.telrenix.common.xml;

import nanoxml.XMLElement;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * This is a two step process. In the constructor, you define the tags and pass
 * it to the superclass. These tags go into a hashmap. The parser then process
 * the xml data and makes calls to onStartTag(), onEndTag() which can be implemented by the
 * subclass.
 * 
 * As the parsing goes on, the parser supplies the follow parameters which can
 * be accessed by these public variables:
 * 
 * xmlTagName - duh! xmlData - duh! xmlElement - duh!
 *  
 */
public abstract class UDXmlParser {
	public XMLElement xmlElement;
	public String xmlTagName;
	public Enum xmlTagNum;
	public String xmlData;
	public int xmlNestingLevel; 

	protected HashMap<String,Enum> tags;
	private LinkedList<XMLElement> stack;
	private boolean stopParseFlag;
	
	/**
	 * @return text with &amp;, &lt; and &gt; written as entities, for the content of an element
	 */
	public static String encode(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	//if this method is called in the overridden onStartTag or onEndTag methods, the processing is aborted
	protected void stopParse() {
		stopParseFlag = true;
	}
	
	protected abstract void onStartDocument();
	protected abstract void onEndDocument();
	protected abstract void onStartTag();
	protected abstract void onEndTag();
	
	
	
	/**
	 * Parse the given xml string or element. onStartTag and onEndTag are called implicitly.
	 * 
	 * @param xml
	 *            The string representing XML data, or an already parsed XMLElement
	 */
	private synchronized boolean parseObject(Object xml) {

		boolean rc = false;
		// Reset per call so a stop from an earlier parse does not carry over.
		stopParseFlag = false;
		onStartDocument();
		
		try {
			stack = new LinkedList<XMLElement>();
			XMLElement xe;
			
			if(xml instanceof XMLElement) {
				xe = (XMLElement)xml;
			} else {
				xe = new XMLElement();

				StringReader reader = new StringReader((String)xml);
				xe.parseFromReader(reader);
				reader.close();
			}
			
			// Returns false when a callback called stopParse; onEndDocument still runs in that
			// case.
			rc = iterate(xe);
		} catch (Exception e) {
			e.printStackTrace();
			// On a parse or callback exception onEndDocument is skipped and false is returned.
			return false;
		}
		
		onEndDocument();
		return rc;
	}

	public synchronized boolean parse(XMLElement xe) {
		return parseObject(xe);
	}
	public synchronized boolean parse(String xml) {
		return parseObject(xml);
	}

	/**
	 * Returns the parent of the current tag, or null at the root; it is only meaningful during
	 * callbacks, since stack is created by parse.
	 */
	public Enum getOuterTagNum() {
		if(stack.isEmpty()) return null;

		XMLElement e = stack.getLast();
		return tags.get(e.getTagName());
	}

	public String getOuterTagName() {
		if(stack.isEmpty()) return null;

		XMLElement e = stack.getLast();
		return e.getTagName();
	}

	void setValues(XMLElement e) {
		xmlElement = e;
		xmlTagName = e.getTagName();
		// null when the tag name was not registered in tags.
		xmlTagNum = tags.get(xmlTagName);
		xmlData = e.getContents();
		if (xmlData == null)
			xmlData = "";
		// Depth equals the number of ancestors, so the root is 0.
		xmlNestingLevel = stack.size();
	}
	boolean iterate(XMLElement e) {
		if(stopParseFlag)
			return false;

		setValues(e);
		// onStartTag runs before the element is pushed, so outer-tag queries see its parent.
		onStartTag();
		stack.addLast(e);

		Vector sub = e.getChildren();
		for (int i = 0;!stopParseFlag && i < sub.size(); i++) {
			XMLElement tag = (XMLElement) sub.elementAt(i);
			iterate(tag);
		}

		stack.removeLast();
		if(!stopParseFlag) {
			// Values are set again because the children's callbacks overwrote them.
			setValues(e);
			// After a stop no further onEndTag calls are made, including those for open ancestors.
			onEndTag();
		}
		return !stopParseFlag;
	}
}
