/*
 * Listens for incoming SMS broadcasts and joins the bodies of the parts sent from one fixed sender
 * address. When that text splits on '#' into exactly four fields (ecid, number, app id, key) and
 * the number matches the signed-in user's, it stores the message key and drops the pending update
 * key for that ecid and app. It then sends an affirmation through SynMsgKeyAffirmService, run on a
 * ModelTask.
 */
package com.seldenia.wcity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.model.ModelTask;
import com.seldenia.worktable.service.BaseService;
import com.seldenia.worktable.service.SynMsgKeyAffirmService;

/**
 * 接收彩云短信广播
 */
public class EcMsgKeyReceiver extends BroadcastReceiver {

    private static final String SMS_RECEIVED="android.provider.Telephony.SMS_RECEIVED";

    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if(SMS_RECEIVED.equals(intent.getAction())){
            String content = getMessageContent(intent);
            if(content!=null&&!"".equals(content)){
                String[] params = content.split("#");
                // Exactly four fields are required. "a#b#c#d" passes, but "a#b#c#" yields only
                // three fields, because split drops trailing empty strings. A fifth part also
                // fails.
                if(params!=null&&params.length==4){
                    String ecid = params[0];
                    String number = params[1];
                    String siappid = params[2];
                    String msgKey = params[3];
                    // Only keys addressed to the number saved for the current user are accepted.
                    if(SharedPreUtil.getUserNumber(context).equals(number)){
                        SharedPreUtil.saveSiMsgKey(context, ecid, number, siappid, msgKey);
                        SharedPreUtil.removeUpdKey(context,ecid+siappid);
                        SynMsgKeyAffirmService smkas = new SynMsgKeyAffirmService(context);
                        smkas.setEcid(ecid);
                        // Sends "0" as the update result, together with the user id looked up for
                        // this number and ecid.
                        smkas.setUpdResult("0");
                        smkas.setSiAppid(siappid);
                        smkas.setUserid(DBHelper.getInstance(context).getEcUserId(number, ecid));
                        ModelTask task = new ModelTask();
                        task.execute(new BaseService[]{smkas});
                        Toast.makeText(context, "消息密钥已经同步成功", Toast.LENGTH_SHORT).show();
                    }
                    
                }
            }
        }

    }
    /**
     * 读取平台号码发来的短信内容
     * @param intent 短信广播
     * @return 拼接后的短信正文
     */
    private String getMessageContent(Intent intent){
        // Returns an empty string when the intent or its extras are missing, and onReceive treats
        // that as no message.
        StringBuffer content = new StringBuffer();
        if(intent!=null){
            Bundle bundle = intent.getExtras();
            if(bundle!=null){
              Object[] pdus = (Object[])bundle.get("pdus");
              SmsMessage[] smg = new SmsMessage[pdus.length];
              // Each PDU is one part of a possibly multi-part SMS. All parts are decoded first,
              // then only those from the expected sender are appended, in arrival order.
              for(int i=0;i<pdus.length;i++){
                  smg[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
              }
              for(SmsMessage cursmg : smg){
                  if(cursmg!=null){
                      String address = cursmg.getDisplayOriginatingAddress();
                      if(address!=null&&"1065712081251".equals(address)){
                          content.append(cursmg.getMessageBody());
                      }
                  }
              }
            }
          } 
        return content.toString();
    }
}
