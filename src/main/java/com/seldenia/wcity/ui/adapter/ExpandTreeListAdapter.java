/*
 * Shows a file-system tree as a flat list in which each row is a node wrapping a File. Expanding a
 * node inserts its children right after it, and collapsing it removes its shown descendants.
 * Children are read lazily through FileUtil.list when a node is toggled. The field cnode tracks
 * the currently opened folder, so opening a branch on another path collapses the previous one, and
 * getCheckPath returns that folder's path.
 */
package com.seldenia.wcity.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenia.wcity.util.FileUtil;
import com.seldenia.worktable.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExpandTreeListAdapter extends BaseAdapter {
    private Context context;
    private List<ExpandTreeListNode> datas;
    private int itemLayout;
    private int childItemLyaout;
    /**
     * Sets the left padding per tree level, in pixels: level 2 with the default of 25 gives 50.
     */
    private int gap=25;
    private ExpandTreeListNode cnode;
    public ExpandTreeListAdapter(Context context,List<ExpandTreeListNode> datas){
	this.context=context;
	this.datas=datas;
	// A single root is opened at once, so its contents show without a tap.
	if(this.datas!=null&&this.datas.size()==1){
	    cnode=datas.get(0);
	    chanageItemState(0);
	}
    }
    @Override
    public int getCount() {
	return datas!=null?datas.size():0;
    }

    @Override
    public Object getItem(int position) {
	return datas!=null&&datas.size()>position?datas.get(position):null;
    }

    @Override
    public long getItemId(int position) {
	return 0;
    }
    public boolean chanageItemState(int position) {	
	// Tapping an already open first row does nothing, so the top row cannot be collapsed through
	// this method.
	if(position==0&&datas.get(position).isExpand())
	    return false;
	ExpandTreeListNode node=datas.get(position);
	File f=(File)node.getData();
	notifyDataSetChanged();
	// Children are loaded only while the node has none, so a folder that listed nothing is read
	// again on each tap.
	if(!node.isHaveChild()){
	    node.setChilds(FileUtil.list(f.getPath(), node,node.getLevel()));
	}
	if(node.isHaveChild()){
	    // Children are inserted right after their node, so the list order matches a depth-first
	    // walk of the open branches.
	    if(node.chanageState())
		datas.addAll(position+1, node.getChilds());	    
	    else
		removeNode(node);	    	 
	}else{
	    node.chanageState();
	}	
	// collapse the previously opened branch unless it lies on the same path
	if(cnode!=null&&cnode.expand&&!cnode.equals(node)){
	    // At the same level, cnode's shown branch is removed and cnode is closed. At other levels,
	    // unless one node is the other's parent, the rows under the node that getChildsLevel finds
	    // at the new node's level are removed, and chanageState(level) closes the matching
	    // ancestor or cnode itself.
	    if(cnode.getLevel()==node.getLevel()){
		if(cnode.isHaveChild())
		    removeNode(cnode);		    
		cnode.chanageState();
	    }else if(!cnode.equals(node.parent)&&!node.equals(cnode.parent)){
		removeNode(cnode.getChildsLevel(node.level));
		cnode.chanageState(node.getLevel());		    
	    }
	}	
	// After expanding /sdcard/a, cnode is that node and getCheckPath gives "/sdcard/a/"; after
	// collapsing it, cnode becomes its parent.
	if(node.isExpand())
	    cnode=node;
	else
	    cnode=node.parent;
	Log.e("info", "check path="+(cnode!=null?((File)cnode.getData()).getPath():""));
	notifyDataSetChanged();
	return false;
    }
    public String getCheckPath(){
	return cnode!=null?((File)cnode.getData()).getPath()+"/":"";
    }
    /**
     * Closes every open child first and recurses into those that have children, so deeper rows are
     * removed before this node's direct children leave the list.
     */
    private void removeNode(ExpandTreeListNode node){
   	for(int i=0;node!=null&&i<node.childCount();i++){
   	    ExpandTreeListNode tmp=node.getChildAt(i);
   	    if(tmp.isExpand()){
   	       tmp.chanageState();
   	       if(tmp.isHaveChild())
   		   removeNode(tmp);	
   	    }   	    
   	}
   	datas.removeAll(node.getChilds());		
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	ViewChache vc;
	if(convertView==null){
	    convertView=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.expandable_child_item, null);
	    vc=new ViewChache();
	    vc.icon=(ImageView)convertView.findViewById(R.id.cicon);
	    vc.title=(TextView)convertView.findViewById(R.id.ctitle);
	    convertView.setTag(vc);
	}else{
	    vc=(ViewChache)convertView.getTag();
	}
	ExpandTreeListNode tn=datas.get(position);
	File f=(File)tn.getData();
	vc.title.setText(f.getName());
	vc.title.setTag(f.getPath());	
	// The padding is set on every bind because a recycled row may have shown a node at another
	// level.
	convertView.setPadding(gap*tn.getLevel(), 10, convertView.getPaddingRight(), 10);
	vc.icon.setVisibility(View.VISIBLE);
	if(tn.isExpand())
	    vc.icon.setImageResource(R.drawable.expand);
	else
	    vc.icon.setImageResource(R.drawable.unexpand);
	return convertView;
    }
    static class ViewChache {
	ImageView icon;
	TextView title;	
    }
    public List<ExpandTreeListNode> getDatas() {
        return datas;
    }
    public void setDatas(List<ExpandTreeListNode> datas) {
        this.datas = datas;
    }
    public int getItemLayout() {
        return itemLayout;
    }
    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }
    public int getChildItemLyaout() {
        return childItemLyaout;
    }
    public void setChildItemLyaout(int childItemLyaout) {
        this.childItemLyaout = childItemLyaout;
    }
    public void setGap(int gap) {
        this.gap = gap;
    }
    public static class ExpandTreeListNode {
	private ExpandTreeListNode parent;
	private ArrayList<ExpandTreeListNode> childs;
	private boolean expand;
	private int level;
	private Object data;
	public ExpandTreeListNode(Object data,ExpandTreeListNode parent,ArrayList<ExpandTreeListNode> childs,int level){	    
	    this.data=data;
	    this.parent=parent;	    
	    this.childs=childs;
	    this.level=level;
	}
	public int childCount(){
	    return childs!=null?childs.size():0;
	}
	public ExpandTreeListNode getChildAt(int index){
	    return childs!=null&&childs.size()>index?childs.get(index):null;
	}
	public Object getData() {
	    return data;
	}
	public void setData(Object data) {
	    this.data = data;
	}
	public boolean isHaveParent(){
	    return parent!=null;
	}
	public boolean isHaveChild(){
	    return childs!=null&&childs.size()>0;
	}
	public ExpandTreeListNode getParent() {
	    return parent;
	}
	public void setParent(ExpandTreeListNode parent) {
	    this.parent = parent;
	}
	public ArrayList<ExpandTreeListNode> getChilds() {
	    return childs;
	}
	/**
	 * A lower level walks up to the ancestor at that level, which must exist because the walk does
	 * not stop at a null parent. A higher level returns the first child of this node's parent that
	 * has that level, or null if none does.
	 */
	public ExpandTreeListNode getChildsLevel(int level) { 
	    if(level<this.level){
		ExpandTreeListNode nodeLevel=this.parent;
		while(nodeLevel.level!=level){
		    nodeLevel=nodeLevel.parent;
		}
		return nodeLevel;
	    }else if(level>this.level){
		ExpandTreeListNode nodeLevel=this.parent;
		for(int i=0;i<nodeLevel.childs.size();i++){
		    if(nodeLevel.childs.get(i).level==level){
			return nodeLevel.childs.get(i);
		    }
		}
		return null;
	    }else{
		return this;
	    }	    
	}
	public void setChilds(ArrayList<ExpandTreeListNode> childs) {
	    this.childs = childs;
	}
	public int getLevel() {
	    return level;
	}
	public void setLevel(int level) {
	    this.level = level;
	}
	public boolean chanageState(){
	    expand= !expand;
	    return expand;
	}
	/**
	 * A lower level flips the ancestor at that level together with its open descendants through
	 * chanageAllState; otherwise only this node flips.
	 */
	public boolean chanageState(int level){
	    if(level<this.level){
		ExpandTreeListNode nodeLevel=this.parent;
		while(nodeLevel.level!=level){
		    nodeLevel=nodeLevel.parent;
		}
		nodeLevel.chanageAllState();
	    }else{
		expand= !expand;
	    }
	    return expand;
	}
	/**
	 * Only open children are flipped, so closing a node this way also closes its open descendants
	 * and leaves closed ones as they are.
	 */
	public boolean chanageAllState(){
	    expand= !expand;
	    if(isHaveChild()){
		for(int i=0;i<childs.size();i++){
		    if(childs.get(i).expand)
			childs.get(i).chanageAllState();
		}
	    }
	    return expand;
	}
	public boolean containChild(ExpandTreeListNode child){
	    return isHaveChild()?childs.contains(child):false;
	}
	public boolean isExpand(){
	    return expand;
	}	
    }
}
