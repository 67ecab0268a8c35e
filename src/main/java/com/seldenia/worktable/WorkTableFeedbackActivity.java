/*
 * Collects a typed opinion and sends it through FeedbackService, optionally with today's log file
 * split into 256 KB packages. submitOpinions() checks the text and shows progress, then either
 * sends one package directly or starts a background thread. That thread reads the log in chunks,
 * strips bracket and CDATA markers, line breaks and spaces, and calls submit() for each chunk with
 * one shared correlation id. Each submit() builds a ModelTask wired to the shared taskEvent, which
 * parses the reply tree, toasts success or failure while waitProgress is non-null, and dismisses
 * the progress.
 */
package com.seldenia.worktable;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.DateUtil;
import com.seldenia.worktable.model.IModelTaskEvent;
import com.seldenia.worktable.model.ModelTask;
import com.seldenia.worktable.service.BaseService;
import com.seldenia.worktable.service.FeedbackService;

import java.io.File;

public class WorkTableFeedbackActivity extends BaseActivity {

	private EditText opinions;
	private CheckBox uploadLogs;
	
	/**
	 * Package size in bytes, 256*1024 = 262144; used both to count packages and as the read length
	 * for each chunk.
	 */
	private int logPackageSize = 256*1024;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		this.setContentView(R.layout.qygzt_feedback);
		this.findViewById(R.id.logoimageview).setVisibility(View.GONE);
		((TextView)this.findViewById(R.id.textView1)).setText("意见反馈");
		this.findViewById(R.id.btn_back).setOnClickListener(new Clicks());
		this.findViewById(R.id.submit).setOnClickListener(new Clicks());
		opinions = (EditText)this.findViewById(R.id.opinions);
		uploadLogs = (CheckBox) this.findViewById(R.id.upload_log);
	}
	
	/**
	 * One listener instance per button, dispatching on the clicked view's id.
	 */
	class Clicks implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit:
				submitOpinions();
				break;
			case R.id.btn_back:
				// Back hides the soft keyboard tied to the opinions field before finishing, so it
				// does not stay open over the previous screen.
				InputMethodManager imm = ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(opinions.getWindowToken(), 0);
				finish();
				break;
			default:
				break;
			}
		}
		
	}
	
	private void submitOpinions(){
		String suggestInfo = opinions.getText().toString();
		
		// Empty text shows a prompt toast and returns before the progress is shown, so nothing is
		// sent.
		if(suggestInfo == null || "".equals(suggestInfo)){
			Toast.makeText(this, "请输入您的宝贵意见", Toast.LENGTH_SHORT).show();
			return;
		}
		
		showProgress("正在提交您的反馈意见");
		
		submitOpinions(suggestInfo,uploadLogs.isChecked());
		
	}
	
	/**
	 * Reply handler shared by every ModelTask from submit(); for a chunked upload it runs once per
	 * package. A reply counts as success only when ecity.result.rspcode equals "0"; any other
	 * code, or an exception while parsing, gives the failure toast.
	 */
	IModelTaskEvent taskEvent = new IModelTaskEvent() {
		
		@Override
		public void OnModelResult(Object aSender, byte[] aData) {
			try{
			TreeNodes nodes = new TreeNodes();
			nodes.Byte2Nodes(aData);
			
			String code = nodes.getTreeNode("ecity.result.rspcode");
			if("0".equals(code)){
				if(waitProgress != null){
					Toast.makeText(WorkTableFeedbackActivity.this, "您的意见提交成功", Toast.LENGTH_SHORT).show();
				}
			}
			else{
				if(waitProgress != null){
					Toast.makeText(WorkTableFeedbackActivity.this, "您的意见提交失败", Toast.LENGTH_SHORT).show();
				}
			}
			}
			catch(Exception e){
				if(waitProgress != null){
					Toast.makeText(WorkTableFeedbackActivity.this, "您的意见提交失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			// Sits after the try/catch, so the progress is dismissed whatever the reply held.
			dismissProgress();
		}
		
		@Override
		public void OnModelError(Object aSender) {
			// Exceptions from the toast or dismissal are swallowed here.
			try{
				if(waitProgress != null){
					Toast.makeText(WorkTableFeedbackActivity.this, "您的意见提交失败", Toast.LENGTH_SHORT).show();
				}
				dismissProgress();
			}
			catch(Exception e){}
		}
	};

	private void submitOpinions(final String suggestInfo,final boolean submitLogs){
		
		if(submitLogs){
			new Thread(){
				public void run(){
					int start = 0;
					int pknumber = 1;
					// The same coid is passed with every package of this upload, and pknumber
					// counts from 1.
					String coid = DateUtil.getDateByString();
					// Only today's log file is read: cache directory plus the date-based name plus
					// ".txt".
					String logDir = FileManager.LOG_CACHE_DIR+DateUtil.getDateByYMDString()+".txt";
					
					File file = new File(logDir);
					// Package count rounds up: a 600000-byte file gives 600000/262144 = 2 with
					// remainder 75712, so pktotal = 3.
					long l = file.length()/logPackageSize;
					int pktotal = (int)(l + (file.length()%logPackageSize==0?0:1));
					// A missing or empty file has length 0, so pktotal is 0 and one package
					// without logs is sent, as when the box is unchecked.
					if(pktotal == 0){
						submit(suggestInfo,null,1,1,null,0);
						return;
					}
					
					while(pknumber <= pktotal){
						// Reads up to logPackageSize bytes from offset start; start then advances
						// by the number of bytes actually returned.
						byte[] logsData = FileManager.readCacheByte(logDir, start, logPackageSize);
						
						// Bytes are decoded with the platform default charset.
						String log = new String(logsData);
						//去掉日志内容类似<![cdata[
						log = log.replaceAll("<![\\[]cdata[\\[]", "");
						//去掉日志内容类似![CDATA[
						log = log.replaceAll("![\\[]CDATA[\\[]", "");
						//去掉日志内容类似]]>
						log = log.replaceAll("[\\]][\\]]>", "");
						
						// After the CDATA markers are gone, any remaining single square brackets
						// are removed as well.
						log = log.replaceAll("[\\[]", "");
						log = log.replaceAll("[\\]]", "");
						
						// Line breaks and spaces are stripped entirely, so each sent chunk is one
						// unbroken line.
						log = log.replaceAll("\r\n", "");
						log = log.replaceAll("\r", "");
						log = log.replaceAll("\n", "");
						log = log.replaceAll(" ", "");
						submit(suggestInfo,log,pktotal,pknumber,coid,0);
						start += logsData.length;
						pknumber++;
						// Each package is followed by a GC hint and a 5-second pause; an interrupt
						// only ends the pause and the loop goes on.
						System.gc();
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
						}
					}
				}
			}.start();
		}
		else{
			submit(suggestInfo,null,1,1,null,0);
		}
	}
	
	/**
	 * Called from both the UI thread and the upload thread; each call builds a fresh
	 * FeedbackService and ModelTask after hiding the keyboard.
	 */
	private void submit(String suggestInfo,String logs,int pkcount,int pkid,String coid,int retry){
		
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(opinions.getWindowToken(), 0);
		
		ModelTask task = new ModelTask();
		task.setModelTaskEvent(taskEvent);
		
		FeedbackService fs = new FeedbackService(this, "http://203.0.113.10:8087/tuip/portalAgent");
		fs.setSuggestInfo(suggestInfo);
		fs.setTotalpk(pkcount);
		fs.setPknumber(pkid);
		fs.setCorrelationId(coid);
		// Without logs the service gets only the suggestion, the package numbers (1 of 1) and a
		// null coid, and the task gets no tag or param.
		if(logs != null){
			// While retry is below 2 the tag joins suggestion, coid, count, number and retry with
			// colons, e.g. "text:coid:3:2:0".
			if(retry < 2)
			task.setTag(suggestInfo+":"+coid+":"+pkcount+":"+pkid+":"+retry);
			task.setParam(logs);
			fs.setLogsInfo(logs);
		}
		
		task.execute(new BaseService[]{fs});
	}
}
