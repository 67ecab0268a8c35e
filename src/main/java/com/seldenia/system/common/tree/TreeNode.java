/*
 * Represents one element of a simple string tree: a name, a text value, an attribute table, an
 * index, a state number, a parent link and a child list. Both constructors set this node as the
 * owner of its child list, so TreeNodes can add new children back through AddSubNode. toString
 * renders the subtree as nested tags, writing the children when there are any and the value only
 * for leaves.
 */
package com.seldenia.system.common.tree;

import java.util.Hashtable;

public class TreeNode {

    /**
     * Only read and written through its getter and setter here; it starts at 0.
     */
    private int state;

    /** 节点属性 */
    private Hashtable<String, String> attribute;

    /** DOM元素名称 */
    private String name = "";
    
    /** 节点值 */
    public String value = "";

    /** 节点索引 */
    private int index = -1;

    /** 留一个指向父亲的引用 */
    private TreeNode parent = null;

    /** 下级TreeNode集合 */
    protected TreeNodes subnodes = new TreeNodes();

    /** 构造函数 */
    public TreeNode() {
        this.subnodes.setOwner(this);
        this.name = "";
        this.value = "";
        this.attribute = new Hashtable<String, String>();
    }
    
    /** 构造函数 */
    public TreeNode(String name,String value) {
        this.subnodes.setOwner(this);
        this.name = name;
        this.value = value;
        this.attribute = new Hashtable<String, String>();
    }

    /**
     * 获取 标签名
     * 
     * @return
     */
    public String getName() {
        return this.name;
    }

    /**
     * 设定 标签名
     * 
     * @param value
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * 设定 节点值
     * 
     * @param value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 获取 节点值
     * 
     * @return
     */
    public String getValue() {
        return this.value;
    }

    /**
     * 获取 节点索引
     * 
     * @return
     */
    public int getIndex() {
        return index;
    }


    /**
     * 设定 节点索引
     * 
     * @param value
     */
    public void setIndex(int value) {
        index = value;
    }
    
    /**
     * 设定 节点状态
     * 
     * @param value
     */
    public void setState(int value) {
        state = value;
    }
    
    /**
     * 获取 节点状态
     * 
     * @return
     */
    public int getState() {
        return state;
    }

    /**
     * 获取 下级TreeNode节点
     * 
     * @return
     */
    public TreeNodes getSubNodes() {
        return this.subnodes;
    }

    /**
     * 获取 属性值
     * 
     * @return
     */
    public Hashtable<String, String> getAttribute() {
        return attribute;
    }

    /**
     * 获取 父TreeNode
     * 
     * @return
     */
    public TreeNode getParent() {
        return parent;
    }

    /**
     * 添加子节点
     * 
     * @param node
     */
    public void AddSubNode(TreeNode node) {
        // The parent link is set here and not by TreeNodes.add, so a node added straight to the
        // list keeps a null parent.
        subnodes.add(node);
        node.parent = this;
    }

    /**
     * 插入子节点
     * 
     * @param node
     */
    public void insertSubNode(TreeNode node, int index) {
        // Vector.insertElementAt throws if index is negative or greater than the current child
        // count.
        subnodes.getNodes().insertElementAt(node, index);
        node.parent = this;
    }

    /**
     * 删除子节点
     * 
     * @param node
     */
    public void DelSubNode(TreeNode node) {
        subnodes.Del(node);
    }

    /**
     * 删除子节点
     * 
     * @param idx
     */
    public void DelSubNode(int idx) {
        subnodes.Del(idx);
    }

    public void ClearSubNode() {
        subnodes.Clear();
    }

    /**
     * Example: node a with one child b whose value is 1 gives <a><b>1</b></a>, and a leaf with a
     * null value gives <a></a>. Names and values are written unescaped and attributes are left
     * out.
     */
    public String toString() {
        StringBuffer str = new StringBuffer("<");
        str.append(name).append(">");

        if (subnodes.size() > 0) {
            for (int i = 0, icount = subnodes.size(); i < icount; i++) {
                TreeNode pNode = subnodes.getTreeNode(i);
                str.append(pNode.toString());
            }
        } else if (value != null) {
            str.append(value);
        }

        str.append("</").append(name).append(">");
        return str.toString();
    }
}
