/*
 * Serializable value object for one app entry: identifiers, display name and logo name, a status,
 * a child flag, a group name and sort, a TreeNode and a hot rank. AppDataWrap copies these fields
 * to and from AppStatus rows, storing status as msgproctype and the child flag as bodytype. The
 * hot rank drives both isShow and the natural ordering given by compareTo.
 */
package com.seldenia.worktable.data;

import com.seldenia.system.common.tree.TreeNode;

import java.io.Serializable;

public class AppBean implements Serializable,Comparable<AppBean>
{
	private static final long serialVersionUID = -6457053793249759208L;
	public String mNodeID;
	public int mStatus;
	public String mName;
	public String mBigLogoName;
	private String mSiAppID;
	private String mEcserpID;//ecserp标识
	
	public int getHot() {
		return hot;
	}

	/**
	 * Null or blank text (after trim) becomes 1000, which isShow treats as hidden; e.g. " 42 "
	 * gives 42. Other non-numeric text makes Integer.parseInt throw NumberFormatException.
	 */
	public void setHot(String hots) {
		String hot_ = hots == null ? "" : hots.trim();
		hot_ = hot_ == null||"".equals(hot_) ? "1000" : hot_;
		this.hot = Integer.parseInt(hot_);
	}
	/**
	 * True only when hot is below 1000. A bean whose setHot was never called keeps hot at 0 and so
	 * shows.
	 */
	public boolean isShow() {

		if(this.hot < 1000)
			return true;
		else
			return false;
	}
	/**
	 * Public, so callers can assign it directly and skip the blank-to-1000 rule in setHot.
	 */
	public int hot;
	public boolean mHasChild;
	public String mGroupName;

	public void setNode(TreeNode aValue)
	{
		mNode = aValue;
	}
	public TreeNode getNode()
	{
		return mNode;
	}
	
	
	public void setHasChild(boolean aValue)
	{
		mHasChild = aValue;
	}
	public boolean getHasChild()
	{
		return mHasChild;
	}
	
	
	
	public void setEcserpID(String aValue)
	{
		mEcserpID = aValue;
	}
	public String getEcserpID()
	{
		return mEcserpID;
	}
	
	public void setSiAppID(String aValue)
	{
		mSiAppID = aValue;
	}
	public String getSiAppID()
	{
		return mSiAppID;
	}
	private int groupSort;
	private TreeNode mNode;
	
	public AppBean(String nodeid, int status)
	{
		this.mNodeID = nodeid;
		this.mStatus = status;
		
	}
	public AppBean(String nodeid, int status, String name)
	{
		this.mNodeID = nodeid;
		this.mStatus = status;
		this.mName = name;
		
	}
	
	public AppBean(String nodeid, String name, String biglogoname, int status)
	{

		this.mNodeID = nodeid;
		this.mStatus = status;
		this.mName = name;
		this.mBigLogoName = biglogoname;
	}

	/**
	 * Leaves node id null and status 0; AppDataWrap.findAllAppByStatus builds beans this way and
	 * sets the id afterwards when the row has one.
	 */
	public AppBean(String name, String biglogoname)
	{
		
		this.mName = name;
		this.mBigLogoName = biglogoname;
		
	}
	
	public String getNodeid()
	{
		return this.mNodeID;
	}
	public void setNodeid(String nodeid)
	{
		this.mNodeID = nodeid;
	}
	
	public int getStatus()
	{
		return this.mStatus;
	}
	public void setStatus(int status)
	{
		this.mStatus = status;
	}
	
	public String getName()
	{
		return this.mName;
	}
	public void setName(String name)
	{
		this.mName = name;
	}
	
	public String getBiglogoname()
	{
		return this.mBigLogoName;
	}
	public void setBiglogoname(String biglogoname)
	{
		this.mBigLogoName = biglogoname;
	}
	public String getGroupName() {
		return mGroupName;
	}
	public void setGroupName(String mGroupName) {
		this.mGroupName = mGroupName;
	}
	
	
	
	public int getGroupSort() {
		return groupSort;
	}
	public void setGroupSort(int groupSort) {
		this.groupSort = groupSort;
	}
			
	/**
	 * Sorts by ascending hot, e.g. hot 5 against hot 20 gives -1. A null argument returns 0
	 * instead of throwing.
	 */
	@Override
	public int compareTo(AppBean another) {

		int topInt = 0;
		if(another == null)
			return topInt;
				
		if(this.hot > another.getHot())
			topInt = 1;
		else if(this.hot == another.getHot())
			topInt = 0;
		else
			topInt = -1;
		
		return topInt;
	
	}

}
