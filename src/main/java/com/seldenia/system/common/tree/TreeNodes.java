/*
 * Holds an ordered list of TreeNode children and runs the tree operations on it: lookup and update
 * by dotted name paths, removal, export to nested tag text and import from UTF-8 XML bytes. The
 * TreeNode that owns a list uses it as its child list. setTreeNode goes through that owner so new
 * nodes get their parent link, while a top-level list with no owner appends nodes directly.
 * returnTreeNode and the string setTreeNode walk a path one segment at a time, descending into the
 * child list of each match.
 */
package com.seldenia.system.common.tree;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TreeNodes {

    /**
     * Null for a list created on its own; TreeNode's constructors set it for their child lists.
     */
    private TreeNode owner;
    
    private Vector<TreeNode> nodes = new Vector<TreeNode>();

    public Vector<TreeNode> getNodes() {
        return this.nodes;
    }

    public int size() {
        return this.nodes.size();
    }

    /**
     * 获取所属的TreeNode
     */
    public TreeNode getOwner() {
        return this.owner;
    }

    /**
     * 设定所属的TreeNode
     */
    public void setOwner(TreeNode value) {
        this.owner = value;
    }

    /**
     * 添加节点
     * 
     * @param node 要添加的节点
     */
    public void add(TreeNode node) {
        this.nodes.addElement(node);
    }

    /**
     * 删除节点
     * 
     * @param node 要删除的节点
     */
    public void Del(TreeNode node) {
        // Before the node itself is removed from this list, each of its descendants is passed to
        // Del on this same list, depth first.
        if (node != null) {
            // 递归删除子节点
            for (int i = 0, icount = node.getSubNodes().size(); i < icount; i++) {
                TreeNode pNode = node.getSubNodes().getTreeNode(i);
                Del(pNode);
            }
            this.nodes.removeElement(node);
            // 重新初始化索引值
            for (int i = 0; i < node.getSubNodes().size(); i++) {
                TreeNode pNode = node.getSubNodes().getTreeNode(i);
                pNode.setIndex(i);
            }
        } else {
            this.nodes.removeElement(node);
        }
    }

    /**
     * 根据索引值删除节点
     * 
     * @param idx 要删除节点的索引值
     */
    public void Del(int idx) {
        // getTreeNode returns null for an index outside 0..size-1, so an out-of-range index
        // reaches the null branch of Del.
        Del(getTreeNode(idx));
    }

    /**
     * 清空所有的节点
     */
    public void Clear() {
        // Walks from the last element down so that each removal does not shift the elements still
        // to be visited.
        for (int i = nodes.size() - 1; i > -1; i--) {
            Del(getTreeNode(i));
        }
    }

    /**
     * 根据索引值设定TreeNode
     * 
     * @param index 索引值
     * @param value 新TreeNode的值
     */
    public void setTreeNode(int index, TreeNode value) {
        // When the list is empty the index is ignored and the value is appended through the owner,
        // so an owner must be set. Otherwise setElementAt throws for an index at or past the size.
        if (index > -1) {
            if(nodes.size() > 0){
                nodes.setElementAt(value, index);
            }else{
                this.owner.AddSubNode(value);
            }
        }
    }

    public TreeNode getTreeNode(int index) {
        return ((index <= nodes.size() - 1 && index >= 0) ? nodes.elementAt(index) : null);
    }

    /**
     * 根据传入的值获取TreeNode
     * 
     * @param byValue 传入的值，可以是下标xxxx.xx.xx
     * @return TreeNode
     */
    public TreeNode returnTreeNode(String byValue) {
        // Example: for a.b.c the first pass matches a in this list, the second matches b among the
        // children of a, and the third, with no dot left, matches c among the children of b. A
        // segment with no match ends the walk with null. At each level only the first child with
        // an equal name is taken.
        int idx = 0;
        String tmpValue = byValue;
        String tmpName = "";
        TreeNodes ps = this;
        TreeNode p = null;
        do {
            idx = tmpValue.indexOf('.');
            if (idx > 0) {
                tmpName = tmpValue.substring(0, idx);
                tmpValue = tmpValue.substring(idx + 1);
            } else {
                tmpName = tmpValue;
            }
            if (p != null) {
                ps = p.getSubNodes();
            }
            int i = 0;
            while (i < ps.size()) {
                p = ps.getTreeNode(i);
                if (p.getName().equals(tmpName)) {
                    break;
                }
                p = null;
                i++;
            }
        } while (!(p == null || tmpValue.equals("") || idx == -1));

        return (p == null) ? null : p;

    }

    /**
     * 根据传入的值获取TreeNode的值
     * 
     * @param byValue 传入的值，可以是下标xxxx.xx.xx
     * @return String
     */
    public String getTreeNode(String byValue) {
        TreeNode n = returnTreeNode(byValue);
        return (n != null) ? n.getValue() : null;
    }

    /**
     * Walks the dotted path like returnTreeNode but creates any missing segment, so
     * setTreeNode("a.b", "v") on an empty list adds a with an empty value and b under it with
     * value v.
     */
    public void setTreeNode(String nodeName, String value) {
        
        int idx = nodeName.indexOf('.');
        TreeNodes ps = this;
        int ipos = 0;
        String tmpValue = nodeName;
        do {
            String tmpName = "";
            TreeNode p = null;
            ipos = tmpValue.indexOf('.');
            if (ipos > 0) {
                tmpName = tmpValue.substring(0, ipos);
                tmpValue = tmpValue.substring(ipos + 1);
            } else {
                tmpName = tmpValue;
            }
            

            for (int i = 0; i < ps.getNodes().size(); i++) {
                p = ps.getTreeNode(i);
                if (p.getName().equals(tmpName)) {
                    // Reference equality holds only when the segment had no dot after its first
                    // character, because tmpName was then assigned tmpValue itself, so only the
                    // last segment receives the value.
                    if (tmpValue == tmpName) {
                        p.setValue(value);
                    }
                    break;
                }
                p = null;
            }

            if (p == null) {
                p = new TreeNode();
                p.setName(tmpName);
                if (tmpValue == tmpName){
                    p.setValue(value);
                }
                // Adding through the owner sets the new node's parent; a list with no owner just
                // appends.
                if (ps.getOwner() != null){
                    ps.getOwner().AddSubNode(p);
                }
                else{
                    ps.add(p);
                }
            } else {
                p.setName(tmpName);
                if (tmpValue == tmpName){
                    p.setValue(value);
                }
            }
            ps = p.getSubNodes();

        } while (!(tmpValue.equals("") || ipos == -1));
    }

    /**
     * 将传入的TreeNodes节点内容导出成String 格式: <根节点><节点1>内容1</节点1><节点2>内容2</节点2></根节点>
     * 
     * @param sb
     */
    public void Nodes2String(StringBuffer sb) {
        Nodes2String(sb, this);
    }

    /**
     * Same format as TreeNode.toString, but the list itself gets no wrapping element.
     */
    private void Nodes2String(StringBuffer sb, TreeNodes nodes) {
        for (int i = 0; i < nodes.size(); i++) {
            TreeNode node = nodes.getTreeNode(i);
            sb.append('<');
            sb.append(node.getName());
            sb.append('>');
            if (node.getSubNodes().size() > 0) {
                Nodes2String(sb, node.getSubNodes());
            } else if (node.value != null) {
                sb.append(node.value);
            }
            sb.append('<');
            sb.append('/');
            sb.append(node.getName());
            sb.append('>');
        }
    }

    /**
     * 将传入的XML内容转换成TreeNodes
     * 
     * @param value XML内容
     */
    public void Byte2Nodes(byte[] value) throws IOException, XmlPullParserException {
        Byte2Nodes(value, this);
    }

    private void Byte2Nodes(byte[] value, TreeNodes nodes) throws IOException,
            XmlPullParserException {
        Stack<TreeNode> stack = new Stack<TreeNode>();

        TreeNode pNodeRoot = null;
        TreeNode pNode = null;
        TreeNode pNodeParent = null;
        // 1. 把输入的值转换成stream，再来转换回输入值的UTF-8编码
        ByteArrayInputStream bin = new ByteArrayInputStream(value);
        // The bytes are decoded as UTF-8 whatever encoding the XML declaration names.
        InputStreamReader in = new InputStreamReader(bin, "UTF-8");

        // 2. 初始化xmlpull并输入xml
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp1 = factory.newPullParser();
        xpp1.setInput(in);

        // 3. 逐个pare
        int eventType = xpp1.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            // 判断是否发现开始标签
            if (eventType == XmlPullParser.START_TAG) {

                // The stack holds the elements that are open and not yet closed; its top receives
                // the text and the new children.
                pNode = new TreeNode();
                pNode.setName(xpp1.getName());
                stack.push(pNode);

                // 4. 把属性值写进去
                for (int i = 0; i < xpp1.getAttributeCount(); i++) {
                    Hashtable<String, String> h = pNode.getAttribute();
                    h.put(xpp1.getAttributeName(i), xpp1.getAttributeValue(i));
                }

            } else if (eventType == XmlPullParser.TEXT) {
                pNode = stack.peek();
                // Each text event replaces the value. For a holding text x, then child b, then a
                // newline before </a>, the value of a ends as the newline.
                pNode.value = xpp1.getText();

            } else if (eventType == XmlPullParser.END_TAG) {
                pNode = stack.pop();
                // An empty stack after the pop means the closed element was the outermost one,
                // which becomes the result.
                if (stack.size() <= 0) {
                    pNodeRoot = pNode;
                } else {
                    pNodeParent = stack.peek();
                    pNodeParent.AddSubNode(pNode);
                }
            }
            eventType = xpp1.next();
        }
        // Only the root is added, after any nodes already in the list; if no element was parsed
        // nothing is added. Parsed nodes keep index -1.
        if (pNodeRoot != null)
            nodes.add(pNodeRoot);
    }

}
