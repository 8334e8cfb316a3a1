/*
 * Parses an XML string with XmlPullParser into a tree of nodes. Each node holds a tag name, its
 * last text, a list of attribute nodes and a list of child nodes, and the tree offers first-match
 * lookups. Nodes come from a static pool that all threads share: obtain hands them out and recycle
 * returns a whole subtree to the pool. Once the root is recycled, no node of the tree should be
 * used again, because obtain hands pooled nodes out afresh.
 */
package com.zennolor.avc.cng.lumixremote1.utility;

import com.zennolor.avc.cng.lumixremote1.LumixRemoteError;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlNode {
	private static final String TAG="XmlNode";
	private String name;
	private String value;
	private LinkedList<XmlNode> xmlAttr;
	private LinkedList<XmlNode> xmlTag;
	private static List<XmlNode> sPool = new LinkedList<XmlNode>();
	/**
	 * Largest pool size seen so far; the pool only shrinks through obtain.
	 */
	private static int sMax = 0;
	/**
	 * obtain sets this to 1 for reused nodes; a freshly constructed node starts at 0, which
	 * recycle treats the same as 1.
	 */
	private int mRefCnt;

	public void recycle() {
		if (xmlAttr != null) {
			for ( XmlNode node : xmlAttr ) {
				node.recycle();
			}
		}
		if (xmlTag != null) {
			for ( XmlNode node : xmlTag ) {
				node.recycle();
			}
		}
		synchronized (sPool) {
			// With a count above 1, the node itself stays out of the pool and only its count
			// drops; its attribute and child nodes have already been recycled above.
			if (mRefCnt > 1) {
				mRefCnt--;
			} else {
				sPool.add(this);
				if (sPool.size() > sMax) {
					sMax = sPool.size();
				}
			}
		}
	}

	public static XmlNode obtain() {
		synchronized (sPool) {
			XmlNode node;
			if (!sPool.isEmpty()) {
				node = sPool.remove(0);
				node.mRefCnt = 1;
				node.xmlAttr = null;
				node.xmlTag = null;
				node.name = null;
				node.value = null;
			} else {
				node = new XmlNode();
			}
			return node;
		}
	}

	private static LinkedList<XmlNode> parseAttribute(XmlPullParser xpp){
		LinkedList<XmlNode> attrList = new LinkedList<XmlNode>();
		XmlNode node;
		int idx;
		int attrCount=xpp.getAttributeCount();
		for(idx =0;idx <attrCount;idx++){
			node = XmlNode.obtain();
			node.name=xpp.getAttributeName(idx);
			node.value=xpp.getAttributeValue(idx);
			attrList.add(node);
		}
		return attrList;
	}

	private static XmlNode parseTag(XmlPullParser xpp) throws XmlPullParserException, IOException{
		XmlNode node;
		//skip to the start tag
		while(xpp.getEventType() != XmlPullParser.START_TAG){
			if(xpp.getEventType() == XmlPullParser.END_TAG || xpp.getEventType() == XmlPullParser.END_DOCUMENT){
				return null;
			}

			xpp.next();
		}
		node = XmlNode.obtain();
		node.name=xpp.getName();
		//attribute
		node.xmlAttr=parseAttribute(xpp);

		// Reads events up to this element's own end tag. Each child start tag recurses, and the
		// recursive call consumes everything up to the child's end tag. Each TEXT event overwrites
		// value, so for <a>x<b/>y</a> the value of a is y.
		while(true){
			int etype = xpp.next();
			if (etype == XmlPullParser.TEXT) {
				node.value=xpp.getText();
			} else  if(etype==XmlPullParser.START_TAG){
				//call Tag
				if(node.xmlTag==null) node.xmlTag=new LinkedList<XmlNode>();
				node.xmlTag.add(parseTag(xpp));
			}else if(etype == XmlPullParser.END_TAG || etype == XmlPullParser.END_DOCUMENT){
				break;
			}
		}
		return node;
	}

	public static XmlNode parse(String str) throws LumixRemoteError{
		try{
			if(str==null){
				throw new LumixRemoteError(LumixRemoteError.CONTROL_BADRESPONSE);
			}
			XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = xppf.newPullParser();
			xpp.setInput( new StringReader( str ) );
			// The first element becomes the root; input with no element ends the loop and falls
			// through to the bad-response error.
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if(xpp.next() == XmlPullParser.START_TAG){
					return parseTag(xpp);
				}
			}
		}catch(LumixRemoteError e){
			Dbg.e(TAG, "input string is null!!");
			throw e;

		}catch(XmlPullParserException e){
			Dbg.e(TAG, "XmlPullParserException!!");
		}catch(IOException e){
			Dbg.e(TAG, "IOException!!");
		}
		throw new LumixRemoteError(LumixRemoteError.CONTROL_BADRESPONSE);
	}

	public String getName(){
		return name;
	}
	public String getValue(){
		return value;
	}
	public List<XmlNode> getTagList(){
		return xmlTag;
	}
	/**
	 * Each lookup returns the first match in document order, or null when nothing matches.
	 */
	public XmlNode getAttrNode(String name){
		if(xmlAttr!=null){
			Iterator<XmlNode> itr = xmlAttr.iterator();
			while(itr.hasNext()){
				XmlNode node = itr.next();
				if(node.name.equals(name)){
					return node;
				}
			}
		}
		return null;
	}
	public String getAttrValue(String name){
		if(xmlAttr!=null){
			Iterator<XmlNode> itr = xmlAttr.iterator();
			while(itr.hasNext()){
				XmlNode node = itr.next();
				if(node.name.equals(name)){
					return node.value;
				}
			}
		}
		return null;
	}
	public XmlNode getTagNode(String name){
		if(xmlTag!=null){
			Iterator<XmlNode> itr = xmlTag.iterator();
			while(itr.hasNext()){
				XmlNode node = itr.next();
				if(node.name.equals(name)){
					return node;
				}
			}
		}
		return null;
	}
	public String getTagValue(String name){
		if(xmlTag!=null){
			Iterator<XmlNode> itr = xmlTag.iterator();
			while(itr.hasNext()){
				XmlNode node = itr.next();
				if(node.name.equals(name)){
					return node.value;
				}
			}
		}
		return null;
	}
}
