package com.gc.app.jsk.entity;

import com.gc.app.common.annotation.TreeNodeId;
import com.gc.app.common.annotation.TreeNodeLabel;
import com.gc.app.common.annotation.TreeNodePid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 常见问题用
 */
public class ConsultFAQTree implements Serializable{
	
	/**
	 * The TreeNode annotations mark which fields hold the node id, parent id and label for tree
	 * building elsewhere.
	 */
	@TreeNodeId
	private int id;
	
	@TreeNodePid
	private int pId;
	
	@TreeNodeLabel
	private String label;
	
	private String desc;
	
	
	/**
	 * A pId of 0 marks a root node.
	 */
	public ConsultFAQTree(int id,int pId,String label) {
		this.id = id;
		this.pId = pId;
		this.label = label;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getpId() {
		return pId;
	}

	public void setpId(int pId) {
		this.pId = pId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String toString() {
		return "ConsultFAQTree [id=" + id + ", pId=" + pId + ", label=" + label + ", desc=" + desc + "]";
	}
	
	/** 
	 * 常见问题转成tree：部位为根节点，症状挂在部位下，问题内容挂在症状下
	 * @param faqs 常见问题列表
	 * @return 树节点列表
	 */
	public static List<ConsultFAQTree> consultFAQToTree(List<ConsultFAQ> faqs) {
		// A null or empty input gives an empty list, never null.
		List<ConsultFAQTree> consultFAQTrees = new ArrayList<ConsultFAQTree>();
		if (faqs != null && faqs.size() > 0) {
			// Ids start at 1 so none can clash with the root parent id 0.
			int id = 1;
			int count = faqs.size();
			Map<String,ConsultFAQ> bodyPartMap = new HashMap<String,ConsultFAQ>();
			Map<String,ConsultFAQ> symptomMap = new HashMap<String,ConsultFAQ>();
			for (int i = 0; i < count; i++) {
				ConsultFAQ faq = faqs.get(i);
				// Later rows overwrite earlier ones with the same name, so each body part and each
				// symptom within a body part appears once, keeping only the last row seen for it.
				bodyPartMap.put(faq.getBodyPartName(), faq);
				symptomMap.put(faq.getBodyPartName() + "\u0000" + faq.getSymptomName(), faq);
			}
			
			// body
			Iterator<Entry<String, ConsultFAQ>> iter01 = bodyPartMap.entrySet().iterator();
			while (iter01.hasNext()) {
				Map.Entry<String, ConsultFAQ> entry = iter01.next();
				ConsultFAQTree consultFAQTree = new ConsultFAQTree(id++, 0, entry.getKey());
				consultFAQTrees.add(consultFAQTree);
			}

			// symptom
			int tmpCount = consultFAQTrees.size();
			Iterator<Entry<String, ConsultFAQ>> iter02 = symptomMap.entrySet().iterator();
			while (iter02.hasNext()) {
				Map.Entry<String, ConsultFAQ> entry = iter02.next();
				for (int i = 0;i < tmpCount;i++) {
					ConsultFAQTree consultFAQTree = consultFAQTrees.get(i);
					String label = consultFAQTree.getLabel();
					if (label != null && label.equals(entry.getValue().getBodyPartName())) {
						consultFAQTrees.add(new ConsultFAQTree(id++, consultFAQTree.getId(), entry.getValue().getSymptomName()));
					}
				}
			}
			
			// faq
			tmpCount = consultFAQTrees.size();
			// Every row yields a question, placed under its symptom within its body part.
			for (int j = 0; j < count; j++) {
				ConsultFAQ faq = faqs.get(j);
				for (int i = 0;i < tmpCount;i++) {
					ConsultFAQTree consultFAQTree = consultFAQTrees.get(i);
					String label = consultFAQTree.getLabel();
					if (label != null && consultFAQTree.getpId() > 0 && label.equals(faq.getSymptomName())) {
						String pLabel = consultFAQTrees.get(consultFAQTree.getpId() - 1).getLabel();
						if (pLabel != null && pLabel.equals(faq.getBodyPartName())) {
							consultFAQTrees.add(new ConsultFAQTree(id++, consultFAQTree.getId(), faq.getFaqContent()));
						}
					}
				}
			}
			
		}
		return consultFAQTrees;
	}
}
