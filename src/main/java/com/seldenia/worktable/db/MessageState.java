/*
 * Collects string constants for message types, type groups and app-id prefixes, and builds query
 * fragments from them. Params joins an array into a quoted, comma-separated list. The get...Types
 * methods join a group with a trailing "or" after each item. getDocMsgProTypes picks the group
 * that a single type belongs to.
 */
package com.seldenia.worktable.db;

public class MessageState {
	public static final String MESSAGE_MY = "10";
	public static final String MESSAGE_YIBAN = "10001";
	public static final String MESSAGE_YIYUE = "10002";
	public static final String MESSAGE_MEETING = "10003";
	public static final String[] MESSAGE_DAIYUE = {"1","6"};
	public static final String[] MESSAGE_DAIPI = {"3"};
	public static final String[] MESSAGE_DAIBAN = {"9"};
	public static final String[] MESSAGE_BanAll = {"1","6","3","9"};
	public static final String[] MESSAGE_YueAll = {"10001", "10002","10003"};
	public static final String TYPE_WORK_ORDER = "100";
	
	public static final String DOCAPP_PREFIX = "workdoc";
	public static final String EMAILAPP_PREFIX = "emal";
	
	
	/**
	 * Lowercases before matching, so "Emal001" matches the "emal" prefix; a null appid throws
	 * NullPointerException.
	 */
	public static boolean checkEmailApp(String appid){
		return appid.toLowerCase().startsWith(EMAILAPP_PREFIX);
	}
	
	public static boolean checkDocApp(String appid){
		return appid.toLowerCase().startsWith(DOCAPP_PREFIX);
	}
	// 收条类型：100 工单，103 公文，106 邮件

    public static String ECSERPID ="ECHW";
    public static String VALUE_NOTICE = "Notice001";
	public static String VALUE_MEETING = "Conf001";
	public static String VALUE_SALARY = "SalaMana001";
	public static String VALUE_CAR = "CarMana001";

	public static final String TYPE_DOC = "103";
	public static final String[] VALUE_DOC = {"WorkDoc001","WorkDoc002"};

	 public static final String TYPE_MAIL = "106";
	 public static final String[] VALUE_EMAIL = {"Emal002","Emal001"};

	 public static final String TYPE_MAIL_CAIXUN = "107";

	
	/**
	 * Quotes each item and drops the final comma, so {"1","6"} gives "'1','6'". An empty array
	 * leaves p empty and substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	public static String Params(String[] aValue)
	{
		int len = aValue.length;
		StringBuffer params = new StringBuffer();
		for (int i = 0; i < len; i++)
		{
			params.append("'").append(aValue[i]);
			params.append("',");
		};
		String p = params.toString();
		return p.substring(0, p.length() - 1);
	}
	
	public static String getDaiYueTypes(){
		StringBuffer types = new StringBuffer();
		// Each item is followed by "or", including the last, so {"1","6"} gives "1or6or".
		for(int n =0;n<MESSAGE_DAIYUE.length;n++){
			types.append(MESSAGE_DAIYUE[n]).append("or");
		}
		return types.toString();
		
	}
	public static String getDaiPiTypes(){
		StringBuffer types = new StringBuffer();
		for(int n =0;n<MESSAGE_DAIPI.length;n++){
			types.append(MESSAGE_DAIPI[n]).append("or");
		}
		return types.toString();
		
	}
	public static String getDaiBanTypes(){
		StringBuffer types = new StringBuffer();
		for(int n =0;n<MESSAGE_DAIBAN.length;n++){
			types.append(MESSAGE_DAIBAN[n]).append("or");
		}
		return types.toString();
	
	}

	// 根据type获取msgpro

    /**
     * 返回type所属分组（待阅、待批、待办）的全部类型，每项后接"or"
     * @param type
     * @return
     */
    public static String getDocMsgProTypes(String type){
        StringBuffer types = new StringBuffer();
        if(type!=null){
            // Only indexes 0 and 1 are checked, and the length guards skip the single-item groups
            // at i = 1. Example: "6" matches nothing at i = 0, then matches MESSAGE_DAIYUE[1] at i
            // = 1, giving "1or6or".
            for(int i = 0;i<2;i++){
                if(i<MESSAGE_DAIYUE.length&&type.equals(MESSAGE_DAIYUE[i])){
                    for(int n=0;n<MESSAGE_DAIYUE.length;n++){
                        types.append(MESSAGE_DAIYUE[n]).append("or");
                    }
                    break;
                }else if(i<MESSAGE_DAIPI.length&&type.equals(MESSAGE_DAIPI[i])){
                    for(int n=0;n<MESSAGE_DAIPI.length;n++){
                        types.append(MESSAGE_DAIPI[n]).append("or");
                    }
                    break;
                }else if(i<MESSAGE_DAIBAN.length&&type.equals(MESSAGE_DAIBAN[i])){
                    for(int n=0;n<MESSAGE_DAIBAN.length;n++){
                        types.append(MESSAGE_DAIBAN[n]).append("or");
                    }
                    break;
                }else if(type.equals(MESSAGE_MY)){
                    for(int n=0;n<MESSAGE_DAIBAN.length;n++){
                        types.append(MESSAGE_DAIBAN[n]).append("or");
                    }
                    break;
                }
            }
        }
        return types.toString();
    }




	
}
