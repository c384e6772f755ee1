/*
 * Sends a form-encoded POST to serverPath plus "/" plus methodName on a background thread, takes
 * the text of a "string" element from the XML reply, and hands it to every registered listener
 * together with the method name and request id. Callers construct it, add listeners, then call
 * SyncGet or SyncGetReturnByThread with the parameters; SetProperty builds the body and
 * getRunnable runs Get. Handlers created with the instance show the loading dialog, show an error
 * toast, deliver the result and dismiss the dialog. The result is null whenever the request, the
 * transfer or the decompression fails.
 */
package com.fw.gps.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gtrack3g.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebService {
	/**
	 * True delivers the result on the worker thread; false delivers it through mhandler.
	 */
	private boolean returnByThread;
	/**
	 * Added as the last form field of every request body.
	 */
	private String Key="YOUR_API_KEY";
	/**
	 * SetProperty only ever appends to this, so parameters from an earlier call on the same
	 * instance stay in the body.
	 */
	String postMessage;
	/**
	 * Passed back to listeners so a shared listener can tell its requests apart.
	 */
	private int id;
	private Context content;
	private String serverPath;
	private String methodName;
	private Thread getThread = null;
    /**
     * Text of the loading dialog; null means no dialog and no error toast.
     */
    private String dialog;
    private boolean gzip;
	private static final String NAMESPACE="http://tempuri.org/";

	private Dialog loadingProgressDialog;
	
	/**
	 * Listeners are added and removed under the lock; notifyGet walks the Vector without taking
	 * it.
	 */
	private Vector<WebServiceListener> WebServiceRepository = new Vector<WebServiceListener>();
	private Lock WebServiceRepositorylock = new ReentrantLock(); 

	public interface WebServiceListener extends EventListener { 
		/**
		 * result is the extracted text, or null when the request produced nothing.
		 */
		public void onWebServiceReceive(String method, int id, String result);
	}
	
	public WebService(Context content, int id, String dialog, String methodName) {
		this.methodName = methodName;
		this.content = content;
		this.serverPath = AppData.GetInstance(this.content).getServerPath();
		this.id = id;
		this.dialog = dialog;
		this.gzip = false;
	}
	
	public WebService(Context content, int id, String dialog, String methodName, boolean gzip){
		this.methodName = methodName;
		this.content = content;
		this.serverPath = AppData.GetInstance(this.content).getServerPath();
		this.id = id;
		this.dialog = dialog;
		this.gzip = gzip;
	}
	
	/**
	 * True loads the loading string as the dialog text; false leaves dialog null, so the request
	 * runs silently.
	 */
	public WebService(Context content, int id, boolean dialog, String methodName){
		this.methodName = methodName;
		this.content = content;
		this.serverPath = AppData.GetInstance(this.content).getServerPath();
		this.id = id;
		if(dialog)
			this.dialog = (String) content.getResources().getText(R.string.loading);
		this.gzip = false;
	}
	
	public WebService(Context content, int id, boolean dialog, String methodName, boolean gzip){
		this.methodName = methodName;
		this.content = content;
		this.serverPath = AppData.GetInstance(this.content).getServerPath();
		this.id = id;
		if(dialog)
			this.dialog = (String) content.getResources().getText(R.string.loading);
		this.gzip = gzip;
	}
	
	/**
	 * Uses the given server path instead of the one stored in AppData.
	 */
	public WebService(Context content, String serverPath, int id, boolean dialog, String methodName){
		this.methodName = methodName;
		this.content = content;
		this.serverPath = serverPath;
		this.id = id;
		if(dialog)
			this.dialog = (String) content.getResources().getText(R.string.loading);
		this.gzip = false;
	}
	
	/**
	 * Each entry becomes key=value, with the value URL-encoded as UTF-8 and entries joined by "&".
	 * For example, {imei: "12 3"} yields "imei=12+3&Key=" followed by the key. Entries follow
	 * HashMap iteration order, keys are not encoded, and toString is called on each value, so
	 * values must be non-null.
	 */
	private void SetProperty(HashMap<String, Object> property) {
        Iterator<Map.Entry<String, Object>> iterator = property.entrySet().iterator();
        while((iterator != null) && (iterator.hasNext())){
            Map.Entry<String, Object> item = iterator.next();
            try{
	            if(postMessage == null || postMessage.length() == 0){
	            	postMessage = item.getKey() + "=" + URLEncoder.encode(item.getValue().toString(),"utf-8");
	            }else{
	            	postMessage += "&" + item.getKey() + "=" + URLEncoder.encode(item.getValue().toString(),"utf-8");
	            }
            }catch(UnsupportedEncodingException e){
    			e.printStackTrace();
    		}
        }
        postMessage += "&Key=" + Key; 
	}
	
	/**
	 * Returns at once; listeners are called later on the thread whose Looper the Handler fields
	 * bound to, which is the thread that constructed this object.
	 */
	public void SyncGet(HashMap<String, Object> property){
		returnByThread = false;
		SetProperty(property);
		getThread = new Thread(getRunnable);
		getThread.start();
	}
	
	/**
	 * Listeners run on the worker thread, so they must not touch views directly.
	 */
	public void SyncGetReturnByThread(HashMap<String, Object> property){
		returnByThread = true;
		SetProperty(property);
		getThread = new Thread(getRunnable);
		getThread.start();
	}
	
	/**
	 * Messages for dialog show, error toast, delivery and dismiss go to Handlers created on the
	 * same thread, so they are processed in the order they are posted.
	 */
	private Runnable getRunnable = new Runnable(){
		@Override
		public void run() {
			if(dialog != null){
				loadingDialogHandler.sendEmptyMessage(0);
			}
			result = Get();
			// The toast does not stop delivery; listeners still receive the null.
			if(result == null){
				loadingErrorHandler.sendEmptyMessage(0);
			}
			if(!returnByThread){
				mhandler.sendEmptyMessage(0);
			}else{
				notifyGet(methodName, id, result);
			}
			if(dialog != null){
				loadingDialogDismissHandler.sendEmptyMessage(0);
			}
		}
	};
	
	/**
	 * Written by the worker thread and read by mhandler on the constructing thread.
	 */
	private String result = null;
 
	/**
	 * Reads the whole reply into memory, gunzips it if requested, then scans the XML for "string"
	 * start tags and returns the text of the last one found.
	 */
	private String Get() {
		try{ 
			URL _url = new URL(serverPath + "/" + methodName);  
			byte[] requestData = postMessage.getBytes();
			if(AppData.GetInstance(content).isLog){
				Log.i("WebService","Request:"+requestData.length+","+postMessage);
			}
			// 新建HttpURLConnection 
			HttpURLConnection _con = (HttpURLConnection) _url.openConnection();  
			// 设置网络超时 
			_con.setConnectTimeout(5000);
			// The connection must open within 5 seconds and each read must complete within 10
			// seconds; a timeout throws and the outer catch turns it into null.
			_con.setReadTimeout(10000);
			// 允许打开输出流 
			_con.setDoOutput(true); 
			_con.setDoInput(true);
			_con.setUseCaches(false);
			// 请求方式为POST  
			_con.setRequestMethod("POST"); 
			// 设置数据类型  
			_con.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml");
			// Setting Accept-Encoding by hand means HttpURLConnection hands back the compressed
			// bytes unchanged, which is why the body is passed to unGZip below.
			if(gzip){
				_con.setRequestProperty("Accept-Encoding", "gzip");
			}
			_con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// 设置需要被提交的数据长度 
			_con.setRequestProperty("Content-Length", String.valueOf(requestData.length)); 
			// 获取URLConnection对象对应的输出流 
			_con.getOutputStream().write(requestData);
			_con.getOutputStream().flush(); 
			_con.getOutputStream().close(); 
			  
			// 获取返回的数据      
			 InputStream _is=_con.getInputStream();
			 ByteArrayOutputStream out = new ByteArrayOutputStream(); 
			  
			 byte[] buf=new byte[1024];  
			 int len;  
			 // Copies the stream in 1024-byte chunks until read returns -1 at the end of the body.
			 while ((len=_is.read(buf))!= -1) { 
				  
				out.write(buf,0,len); 
			 }
			 byte []reponseData;
			 if(gzip){
				 byte[] bfGZip = out.toByteArray();
				 reponseData = unGZip(bfGZip);
				 if(AppData.GetInstance(content).isLog){
					 Log.i("WebService","Reponse:" + reponseData.length + ",GZIP:" + bfGZip.length + "," + new String(reponseData, "UTF-8"));
				 }
			 }else{
				 reponseData = out.toByteArray();
				 if(AppData.GetInstance(content).isLog){
					 Log.i("WebService","Reponse:" + reponseData.length + "," + new String(reponseData, "UTF-8"));
				 }
			 }
			 out.close();
			 _is.close(); 
			 // Cleared so that a reply without any "string" element returns null.
			 result = null;
			  
			 XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例 
			 try { 
				 parser.setInput(new ByteArrayInputStream(reponseData), "UTF-8"); //设置输入流 并指明编码方式 
						        
				 int eventType = parser.getEventType();  
			     while (eventType != XmlPullParser.END_DOCUMENT) {
			            	
			    	 switch (eventType) {
			    	 case XmlPullParser.START_DOCUMENT: 			             
			    		 break;  
					              
			    	 case XmlPullParser.START_TAG:  
					 	String name = parser.getName();  
					 	if ("string".equals(name)) { 
					 		// nextText returns the element's text; a later "string" element
					 		// overwrites an earlier one.
					 		result = parser.nextText();
					 	}  
					 	break;  
					              
			    	 case XmlPullParser.END_TAG: 
			    		 break;  
					             
			    	 default:  
				 		break;  
			          	}  
						eventType = parser.next();  
			     	}
			     }catch (XmlPullParserException e) { 
			    	e.printStackTrace(); 
			     }catch (IOException e) { 
			    	 e.printStackTrace(); 
			     }
			 return result;
		}catch (Exception e) { 
			e.printStackTrace();
			result = null;
		}
		return result; 
	}
	
	/**
	 * Compresses the whole array in memory; returns null if compression throws.
	 */
	static public byte[] GZip(byte[] bContent)
	{
		try{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream pOut = new GZIPOutputStream(out);
	
			pOut.write(bContent);
			// Writes the gzip trailer before the bytes are copied out, so the output is complete.
			pOut.finish();
			pOut.close();
			
			byte bOut[] = out.toByteArray();
			out.close();
			return bOut;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Inflates the whole gzip stream in memory; returns null for input that is not valid gzip.
	 */
	static public byte[] unGZip(byte[] bContent)  
	{  
		try{
			ByteArrayInputStream in = new ByteArrayInputStream(bContent);  
			
			GZIPInputStream gzipStream=new GZIPInputStream(in);  
			
			ByteArrayOutputStream outStream=new ByteArrayOutputStream();  
			
			byte[] buf=new byte[1024];  
			int len;  
			while ((len=gzipStream.read(buf)) != -1 ) {  
				outStream.write(buf,0,len);  
			}  
			
			byte[] bOut = outStream.toByteArray();
			outStream.close();
			gzipStream.close();
			in.close();
			return bOut;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}  
	
	public void addWebServiceListener(WebServiceListener dl){
		WebServiceRepositorylock.lock();
		try{
			// The Vector allows duplicates, so a listener added twice is called twice per result.
			WebServiceRepository.addElement(dl); 
		}finally{
			WebServiceRepositorylock.unlock(); 
		}
	}
	 
	public void removeWebServiceListener(WebServiceListener dl){
		WebServiceRepositorylock.lock();
		try{
			WebServiceRepository.remove(dl); 
		}finally{
			WebServiceRepositorylock.unlock(); 
		}
	}
	 
	public void notifyGet(String method, int id, String result){
		try{
			// The try surrounds the whole loop, so a listener that throws stops the listeners
			// after it from being called.
			Enumeration<WebServiceListener> _enumeration = WebServiceRepository.elements();
			while (_enumeration.hasMoreElements()) {
				WebServiceListener dl = _enumeration.nextElement();
				dl.onWebServiceReceive(method, id, result);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	 
    private Handler loadingDialogHandler = new Handler(){
            public void handleMessage(Message msg){
                    try {        
                            super.handleMessage(msg);
                            // 进度框
                            loadingProgressDialog = createLoadingDialog(content, dialog);
                            loadingProgressDialog.show();
                    }catch(Exception e){
                           e.printStackTrace();
                    }
            }
    };
	
    private Handler loadingDialogDismissHandler = new Handler(){
            public void handleMessage(Message msg){
                    try {        
                            super.handleMessage(msg);
                            if(loadingProgressDialog != null){
                            	loadingProgressDialog.dismiss();
                            }
                    }catch(Exception e){
                           e.printStackTrace();
                    }
            }
    };
    
    private Handler mhandler = new Handler(){
        public void handleMessage(Message msg){
                try {        
                        super.handleMessage(msg);
                        // Runs on the constructing thread, so listeners used with SyncGet may
                        // update the UI.
                        notifyGet(methodName, id, result);
                }catch(Exception e){
                       e.printStackTrace();
                }
        }
	};
	
	/**
	 * Triggered when a request gets no result; only requests with a dialog show the toast.
	 */
	private Handler loadingErrorHandler = new Handler(){
	    public void handleMessage(Message msg){
            try {        
                super.handleMessage(msg);
                if(dialog != null){
                	Toast.makeText(content, R.string.waring_internet_error, 3000).show();
                }
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	    }
	};
	
	/**
	 * 得到自定义的loadingProgressDialog
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.progressdialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.progressdialog);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		// Back cannot close it, so it stays up until loadingDialogDismissHandler dismisses it.
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;

	}
}
