/*
 * Holds the description of one message source as plain strings, plus a list of ParamData
 * parameters. The subscription, EC-source and parameter-required flags are kept as strings,
 * normalized by their setters and read back as booleans by the matching is-methods.
 * getParamDataListStr serializes the parameter list to XML-like text by joining the toString of
 * each ParamData. That toString escapes markup characters in every field.
 */
package com.seldenia.worktable.data;

import java.util.ArrayList;

/**
 * 消息源元素描述
 */
public class MsgSource
{
	private String ecserPid;// 电子工单系统分类编号
	private String ecserName;// 电子工单系统名称
	private String siappId;// 消息源分类编号
	private String siappName;// 消息源分类名称
	private String isUserSubscribe;// 是否已被用户订制
	private String isECSrc;// 是否电子工单消息源
	private String isParamReq;// 是否需要设置参数
	private String recmdStar;// 推荐星级
	private String paramGroupID;// 消息源参数分组ID
	private String iMCatalog;// 分类信息
	private String areaCode;// 区域代码
	private String regDate;// 登记日期
	private String status;// 状态
	private String imSrcMemo;// 消息源说明
	private String imSrcPriority;// 消息源优先级
	private String defaultLogo;// 消息源默认logo编号
	private String imSrcLogoUrl;// 消息源Logo URL
	private String sub3rdURL;// 消息源定向地址
	private String filterCode;// 消息源数据过滤器代码
	private String filterName;// 消息源数据过滤器名称
	private ArrayList<ParamData> paramDataList;// 消息源参数数据列表

	/**
	 * @return 电子工单系统分类编号
	 */
	public String getEcserPid()
	{
		return ecserPid;
	}

	/**
	 * 电子工单系统分类编号
	 */
	public void setEcserPid(String ecserPid)
	{
		this.ecserPid = ecserPid;
	}

	/**
	 * @return 电子工单系统名称
	 */
	public String getEcserName()
	{
		return ecserName;
	}

	/**
	 * 电子工单系统名称
	 */
	public void setEcserName(String ecserName)
	{
		this.ecserName = ecserName;
	}

	/**
	 * @return 消息源分类编号
	 */
	public String getSiappId()
	{
		return siappId;
	}

	/**
	 * 消息源分类编号
	 */
	public void setSiappId(String siappId)
	{
		this.siappId = siappId;
	}

	/**
	 * @return 消息源分类名称
	 */
	public String getSiappName()
	{
		return siappName;
	}

	/**
	 * 消息源分类名称
	 */
	public void setSiappName(String siappName)
	{
		this.siappName = siappName;
	}

	/**
	 * @return 是否已被用户订制
	 */
	public String getIsUserSubscribe()
	{
		return isUserSubscribe;
	}

	/**
	 * @return 是否已被用户订制
	 */
	public boolean isUserSubscribe()
	{
		// Trims before comparing, so stored values such as " Y " still count as subscribed; null
		// returns false.
		return isUserSubscribe != null && ("y".equals(isUserSubscribe.trim()) || "Y".equals(isUserSubscribe.trim()));
	}

	/**
	 * 是否已被用户订制
	 */
	public void setIsUserSubscribe(String isUserSubscribe)
	{
		// A null argument is ignored and leaves the previous value in place; other values are
		// stored trimmed and lowercased, for example " Y" becomes "y".
		if (isUserSubscribe != null)
			this.isUserSubscribe = isUserSubscribe.trim().toLowerCase();
	}

	/**
	 * Writes "N" or "Y" directly, bypassing the lowercasing setter; isUserSubscribe still accepts
	 * the uppercase "Y", so repeated calls alternate.
	 */
	public void chanageIsUserSubscribe(){
		if(isUserSubscribe()){
			isUserSubscribe  = "N";
		}else{
			isUserSubscribe = "Y";
		}
	}

	/**
	 * @return 是否电子工单消息源
	 */
	public String getIsECSrc(){
		return isECSrc;
	}

	/**
	 * @return 是否电子工单消息源
	 */
	public boolean isECSrc()
	{
		// Does not trim, which is fine for values set through setIsECSrc because that setter
		// already trims.
		return "y".equals(isECSrc) || "Y".equals(isECSrc);
	}

	/**
	 * 是否电子工单消息源
	 */
	public void setIsECSrc(String isECSrc)
	{
		// Stored trimmed and uppercased, unlike the other two flags, which are lowercased; null
		// leaves the value unchanged.
		if (isECSrc != null)
			this.isECSrc = isECSrc.trim().toUpperCase();
	}

	/**
	 * @return 是否需要设置参数
	 */
	public String getIsParamReq()
	{
		return isParamReq;
	}

	/**
	 * @return 是否需要设置参数
	 */
	public boolean isParamReq()
	{
		// Matches only an exact "y" or "Y"; values stored by setIsParamReq are already trimmed and
		// lowercased.
		return "y".equals(isParamReq) || "Y".equals(isParamReq);
	}

	/**
	 * 是否需要设置参数
	 */
	public void setIsParamReq(String isParamReq)
	{
		if (isParamReq != null)
			this.isParamReq = isParamReq.trim().toLowerCase();
	}

	/**
	 * @return 推荐星级
	 */
	public String getRecmdStar()
	{
		return recmdStar;
	}

	/**
	 * 推荐星级
	 */
	public void setRecmdStar(String recmdStar)
	{
		this.recmdStar = recmdStar;
	}

	/**
	 * @return 消息源参数分组ID
	 */
	public String getParamGroupID()
	{
		return paramGroupID;
	}

	/**
	 * 消息源参数分组ID
	 */
	public void setParamGroupID(String paramGroupID)
	{
		this.paramGroupID = paramGroupID;
	}

	public String getiMCatalog()
	{
		return iMCatalog;
	}

	public void setiMCatalog(String iMCatalog)
	{
		this.iMCatalog = iMCatalog;
	}


	/**
	 * @return 区域代码
	 */
	public String getAreaCode()
	{
		return areaCode;
	}

	/**
	 * 区域代码
	 */
	public void setAreaCode(String areaCode)
	{
		this.areaCode = areaCode;
	}

	/**
	 * @return 登记日期
	 */
	public String getRegDate()
	{
		return regDate;
	}

	/**
	 * 登记日期
	 */
	public void setRegDate(String regDate)
	{
		this.regDate = regDate;
	}

	/**
	 * @return 状态
	 */
	public String getStatus()
	{
		return status;
	}

	/**
	 * 状态
	 */
	public void setStatus(String status)
	{
		this.status = status;
	}

	/**
	 * @return 消息源说明
	 */
	public String getImSrcMemo()
	{
		return imSrcMemo;
	}

	/**
	 * 消息源说明
	 */
	public void setImSrcMemo(String imSrcMemo)
	{
		this.imSrcMemo = imSrcMemo;
	}

	/**
	 * @return 消息源优先级
	 */
	public String getImSrcPriority()
	{
		return imSrcPriority;
	}

	/**
	 * 消息源优先级
	 */
	public void setImSrcPriority(String imSrcPriority)
	{
		this.imSrcPriority = imSrcPriority;
	}

	/**
	 * @return 消息源默认logo编号
	 */
	public String getDefaultLogo()
	{
		return defaultLogo;
	}

	/**
	 * 消息源默认logo编号
	 */
	public void setDefaultLogo(String defaultLogo)
	{
		this.defaultLogo = defaultLogo;
	}

	/**
	 * @return 消息源Logo URL
	 */
	public String getImSrcLogoUrl()
	{
		return imSrcLogoUrl;
	}

	/**
	 * 消息源Logo URL
	 */
	public void setImSrcLogoUrl(String imSrcLogoUrl)
	{
		this.imSrcLogoUrl = imSrcLogoUrl;
	}

	/**
	 * @return 消息源定向地址
	 */
	public String getSub3rdURL()
	{
		return sub3rdURL;
	}

	/**
	 * 消息源定向地址
	 */
	public void setSub3rdURL(String sub3rdURL)
	{
		this.sub3rdURL = sub3rdURL;
	}

	/**
	 * @return 消息源数据过滤器代码
	 */
	public String getFilterCode()
	{
		return filterCode;
	}

	/**
	 * 消息源数据过滤器代码
	 */
	public void setFilterCode(String filterCode)
	{
		this.filterCode = filterCode;
	}

	/**
	 * @return 消息源数据过滤器名称
	 */
	public String getFilterName()
	{
		return filterName;
	}

	/**
	 * 消息源数据过滤器名称
	 */
	public void setFilterName(String filterName)
	{
		this.filterName = filterName;
	}

	/**
	 * @return 消息源参数数据列表
	 */
	public ArrayList<ParamData> getParamDataList()
	{
		// Returns the stored list itself, so changes made by the caller show up in
		// getParamDataListStr.
		return paramDataList;
	}

	public String getParamDataListStr(){
		// A null list gives "", while an empty list still gives the wrapper tags
		// "<paramdatalist></paramdatalist>".
		if(paramDataList!=null){
			   StringBuffer sb = new StringBuffer("<paramdatalist>");
			   for(int i =0;i<paramDataList.size();i++){
				   // Each element's toString produces one escaped param element, so the result is
				   // the elements in list order inside the wrapper.
				   sb.append(paramDataList.get(i).toString());
			   }
			sb.append("</paramdatalist>");
			return sb.toString();
		}else {
			return "";
		}

	}

	/**
	 * 消息源参数数据列表
	 */
	public void setParamDataList(ArrayList<ParamData> paramDataList)
	{
		// Stores the given reference as it is; passing null makes getParamDataListStr return "".
		this.paramDataList = paramDataList;
	}

	/**
	 *
	 *         消息源参数描述
	 */
	public static class ParamData
	{
		private String paramGroupID;// 参数分组ID
		private String paramCode;// 参数代码
		private String paramName;// 参数名称
		private String paramValue;// 参数值
		private String paramSeq;// 参数编号

		/**
		 * @return 参数分组ID
		 */
		public String getParamGroupID()
		{
			return paramGroupID;
		}

		/**
		 * 参数分组ID
		 */
		public void setParamGroupID(String paramGroupID)
		{
			this.paramGroupID = paramGroupID;
		}

		/**
		 * @return 参数代码
		 */
		public String getParamCode()
		{
			return paramCode;
		}

		/**
		 * 参数代码
		 */
		public void setParamCode(String paramCode)
		{
			this.paramCode = paramCode;
		}

		/**
		 * @return 参数名称
		 */
		public String getParamName()
		{
			return paramName;
		}

		/**
		 * 参数名称
		 */
		public void setParamName(String paramName)
		{
			this.paramName = paramName;
		}

		/**
		 * @return 参数值
		 */
		public String getParamValue()
		{
			return paramValue;
		}

		/**
		 * 参数值
		 */
		public void setParamValue(String paramValue)
		{
			this.paramValue = paramValue;
		}

		/**
		 * @return 参数编号
		 */
		public String getParamSeq()
		{
			return paramSeq;
		}

		/**
		 * 参数编号
		 */
		public void setParamSeq(String paramSeq)
		{
			this.paramSeq = paramSeq;
		}



	/**
	 * Fields are appended with markup characters escaped, and a null field appears as the text
	 * "null" inside its tag.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("<param>");
		sb.append("<paramgroupid>").append(escapeXml(paramGroupID)).append("</paramgroupid>")
		  .append("<paramcode>").append(escapeXml(paramCode)).append("</paramcode>")
		  .append("<paramname>").append(escapeXml(paramName)).append("</paramname>")
		  .append("<paramvalue>").append(escapeXml(paramValue)).append("</paramvalue>")
		  .append("<paramseq>").append(escapeXml(paramSeq)).append("</paramseq>")
		  .append("</param>");

		return sb.toString();
	}

	private static String escapeXml(String s) {
		// String.valueOf turns null into the text "null", so a missing field does not throw.
		String v = String.valueOf(s);
		// The ampersand is replaced first so entities added by the later replacements are not
		// escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c".
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}

}
