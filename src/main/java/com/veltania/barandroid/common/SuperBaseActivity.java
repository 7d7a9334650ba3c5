/*
 * Provides a base screen that subclasses fill in through four abstract hooks. onCreate hides the
 * window title, sets the shared frame layout, puts SetTitle's text in the title bar, inflates
 * SetLayout's layout into the frame container, routes the back button to BackTo, and calls Init
 * last. The remaining helpers read text, show toasts, check server replies, match barcodes and
 * play sounds. isRequstFail checks a reply in three steps: an empty check, parsing of the rc and
 * rm tags by pullInfo, and a comparison of rc with the success code.
 */
package com.veltania.barandroid.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public abstract class SuperBaseActivity extends Activity {

	private TextView toptitle;
	private TextView tvRight;			//右侧的小标题
	
	private RelativeLayout goodsExtractOk;		//单据的保存按钮
	
	/**
	 * requestWindowFeature has to run before setContentView, because Android rejects window
	 * features once content has been added.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base);
		init();
	}

	private void init(){
		initView();
	}
	
	
	/**
	 * Init runs only after the subclass layout is inflated, so a subclass can look up its own
	 * views there.
	 */
	private void initView() {
		toptitle = (TextView) findViewById(R.id.top_title);
		toptitle.setText(SetTitle());

		FrameLayout ll = (FrameLayout) findViewById(R.id.fl_superactivity);
		// Passing the container as root attaches the inflated subclass layout inside
		// fl_superactivity.
		FrameLayout.inflate(this, SetLayout(), ll);
		findViewById(R.id.back_to).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				BackTo();
			}
		});
		Init();
	}
	
	//设置标题栏
	public abstract String SetTitle();
	
	//重写 点击返回时的操作;
	public abstract void BackTo();
	
	//设置布局文件
	public abstract int SetLayout();

	//初始化
	public abstract void Init();
	
	
	
	
	
	
	
	
	/**
	 * 	获取文本框值
	 * @param textView
	 * @return
	 */
	public  String getViewString(TextView textView){
		// A null view gives null rather than an empty string, and whitespace-only text trims to
		// "".
		return (textView == null) ? null : textView.getText().toString().trim();
	}

	//设置标题值
	protected void setBaseTile(String title) {
		// A null title leaves the current title text unchanged.
		if (title != null) {
			toptitle.setText(title);
		}
	}

	//设置右侧文字
	public void setRightText(String text) {
		// tv_right is looked up once and cached, and setRightClick shares that lookup.
		if (tvRight == null) {
			tvRight = (TextView) findViewById(R.id.tv_right);
		}
		tvRight.setText(text);
	}
	
	//显示保存按钮并设置右侧的点击事件
	public void setRightClick(View.OnClickListener listener) {
		// The listener is set on tvRight, while the goods_extract_ok container is the part made
		// visible; that container is looked up again on every call.
		if(tvRight == null){
			tvRight = (TextView) findViewById(R.id.tv_right);
		}
		goodsExtractOk = (RelativeLayout) findViewById(R.id.goods_extract_ok);
		goodsExtractOk.setVisibility(View.VISIBLE);
		tvRight.setOnClickListener(listener);
	}
	
	//主动拉起键盘
	public void RequestFource(final EditText editText){
		// The focus request is posted to run 150 ms later on the view's queue rather than running
		// at once.
		editText.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				editText.setFocusable(true);
			    editText.setFocusableInTouchMode(true);
			    editText.requestFocus();
			}
		}, 150);
	}
	
	
	
	
	
	//弹出吐息框
	public void toast(String text){
		ToastUtil.makeText(this, text);
	}
	
	

	/***
	 * 判断请求时否执行成功
	 * @param result        返回的数据
	 */
	public boolean isRequstFail(String result){
		/*	判断请求数据是否为空   */
		if(isRequstEmpty(result)){
			return true;
		}
		
		/*	判断解析的XML数据是否为空	*/
		Map<String, String> map = pullInfo(result);
		// The map is null only if parsing failed before the start-of-document event; an error
		// later on returns a partial map, and a missing rc then fails the check below.
		if(map == null){
			toast("解析数据失败");
			return true;
		}
		
		/*	判断请求错误的时否执行提示	*/
		if(!successful.equals(map.get(RC))){
			toast(map.get(RM));
			return true;
		}
		return false;
	}
	
	//判断对象是否为空
	public boolean isObjectEmpty(Object o){
		return (o == null) ? true : false;
	}
	
	/**
	 * 	判断PULLXML方法时否解析成功
	 * @return
	 */
	public boolean isPullXMLFail(Object o){
		// Shows the same parse-failure message as isRequstFail for any null result.
		if(isObjectEmpty(o)){
			toast("解析数据失败");
			return true;
		}
		return false;
	}
	
	/***
	 * 判断请求是否结果为空  
	 * @param result
	 * @return
	 */
	public boolean isRequstEmpty(String result){
		// A null or empty result fails here.
		if(result == null || "".equals(result)){
			toast("获取数据失败");
			return true;
		}
		return false;
	}
	
	
	//标识
	private final String RC = "rc";
	
	/**
	 * pullInfo stores only these two tag names; every other tag in the reply is ignored.
	 */
	private final String RM = "rm";
	
	private final String successful = "0000";		//返回成功的code值
	
	/***
	 * 		解析XML数据
	 * @param xml
	 * @return
	 */
	protected Map<String,String> pullInfo(String xml){
		
		ByteArrayInputStream input = new ByteArrayInputStream(xml.getBytes());
		Map<String,String> map = null;
		XmlPullParser pullParser = Xml.newPullParser();

		try {
			pullParser.setInput(input, "UTF-8");
			int eventType = pullParser.getEventType();
			
			// nextText reads the text of the current element. A repeated rc or rm tag overwrites
			// the earlier value.
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
						// The map exists only once the start-of-document event is seen, so a
						// parser that fails earlier leaves it null.
						map = new HashMap<String, String>();
					break;
				case XmlPullParser.START_TAG:
					String nodeName = pullParser.getName();
					if(RC.equals(nodeName)){
						map.put(RC, pullParser.nextText());
					}else if(RM.equals(nodeName)){
						map.put(RM, pullParser.nextText());
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
			input.close();
			
		} catch (Exception e) {
			// Errors are swallowed here, and whatever map was built so far is returned.
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 判断输入的条码和数据库的条码是否一致
	 *
	 * @param inputGoodsBar
	 * @return
	 */
	public boolean isMatchGoodsBar(String inputGoodsBar, String cbarcode) {
		// A null cbarcode matches only a null input. When cbarcode is non-null, inputGoodsBar must
		// be non-null, because equals is called on it.
		boolean x = (cbarcode == null) ? true : false;
		if (x) {
			return (inputGoodsBar == null && x) ? true : false;
		}
		if (cbarcode.contains(",")) {
			// A comma list matches any one entry: cbarcode "A1,B2" with input "B2" returns true.
			String[] goodsCodes = cbarcode.split(",");
			for (int i = 0; i < goodsCodes.length; i++) {
				if (inputGoodsBar.equals(goodsCodes[i])) {
					return true;
				}
			}
		}
		// This also handles a single barcode without commas, such as "A1" against "A1".
		return inputGoodsBar.equals(cbarcode);
	}


	//播放消息提示音
	public void playRaido(boolean isSuccessful){
		Tools.palyRaido(this, isSuccessful);
	}

}
