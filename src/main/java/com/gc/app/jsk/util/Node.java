/*
 * A tree node's id, parent id and name, set once in the constructor; only id and name have
 * getters.
 */
package com.gc.app.jsk.util;

/**
 * 树形列表的节点 (由带 @TreeNodeId/@TreeNodePid/@TreeNodeLabel 的实体生成)
 */
public class Node {

	private int id;
	private int pId;
	private String name;

	public Node(int id, int pId, String name) {
		this.id = id;
		this.pId = pId;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
