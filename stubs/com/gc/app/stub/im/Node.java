// Stand-in for the IM server: one XML element of a stanza (name, namespace, attributes, children), read with the pull parser and written back.
package com.gc.app.stub.im;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

class Node {

	final String name;
	final String ns;
	final Map<String, String> attrs = new LinkedHashMap<String, String>();
	/** Node 或文本 */
	final List<Object> children = new ArrayList<Object>();

	Node(String name, String ns) {
		this.name = name;
		this.ns = ns;
	}

	/** 读出解析器当前所在的开始标签直至其结束标签 */
	static Node read(XmlPullParser p) throws Exception {
		Node n = new Node(p.getName(), p.getNamespace());
		for (int i = 0; i < p.getAttributeCount(); i++) {
			String prefix = p.getAttributePrefix(i);
			n.attrs.put(prefix == null || prefix.length() == 0 ? p.getAttributeName(i) : prefix + ":" + p.getAttributeName(i), p.getAttributeValue(i));
		}
		while (true) {
			int e = p.next();
			if (e == XmlPullParser.START_TAG)
				n.children.add(read(p));
			else if (e == XmlPullParser.TEXT)
				n.children.add(p.getText());
			else if (e == XmlPullParser.END_TAG)
				return n;
			else if (e == XmlPullParser.END_DOCUMENT)
				throw new IllegalStateException("stream ended inside <" + n.name + ">");
		}
	}

	Node add(Node child) {
		children.add(child);
		return child;
	}

	Node attr(String k, String v) {
		if (v != null)
			attrs.put(k, v);
		return this;
	}

	Node text(String t) {
		children.add(t);
		return this;
	}

	Node child(String name) {
		for (Object o : children)
			if (o instanceof Node && ((Node) o).name.equals(name))
				return (Node) o;
		return null;
	}

	Node firstChild() {
		for (Object o : children)
			if (o instanceof Node)
				return (Node) o;
		return null;
	}

	String text() {
		StringBuilder sb = new StringBuilder();
		for (Object o : children)
			if (o instanceof String)
				sb.append(o);
		return sb.toString();
	}

	String childText(String name) {
		Node c = child(name);
		return c == null ? null : c.text();
	}

	String toXML() {
		StringBuilder sb = new StringBuilder();
		write(sb, "jabber:client");
		return sb.toString();
	}

	private void write(StringBuilder sb, String parentNs) {
		sb.append('<').append(name);
		if (ns != null && ns.length() > 0 && !ns.equals(parentNs))
			sb.append(" xmlns=\"").append(esc(ns)).append('"');
		for (Map.Entry<String, String> a : attrs.entrySet())
			sb.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
		if (children.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (Object o : children)
			if (o instanceof Node)
				((Node) o).write(sb, ns);
			else
				sb.append(esc((String) o));
		sb.append("</").append(name).append('>');
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
