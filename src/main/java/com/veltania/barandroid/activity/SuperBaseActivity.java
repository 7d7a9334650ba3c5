/*
 * Abstract base activity that wraps a subclass layout in a title bar with a back button and, when
 * Constants.slipButtonStatus is on, swaps the system soft keyboard for an on-screen numeric grid.
 * onCreate loads the base layout, inflates the subclass layout into its frame and calls the
 * subclass Init hook. initData then starts a background loop that hides the system keyboard every
 * 200 ms until onDestroy sets the destroyed flag. Touching a field listed by setEdite shows the
 * grid and makes that field the target, and grid taps insert digits, delete or send Enter at its
 * cursor.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.ThreadPoolUtils;

/**
 * <p>公共的Activity
 */

public abstract class SuperBaseActivity extends Activity {

    private TextView toptitle,tvRight;
    private GridView keyboard;
    private EditText editText;
    /**
     * When true the grid's Enter key injects a real Enter key event, and when false it calls
     * EnterAction instead; subclasses switch it with ChangeEnter.
     */
    private Boolean enterState = true;//enter掉落按键状态  true为发送enter值
    /**
     * Volatile so the hiding loop on the pool thread sees the write made by onDestroy on the main
     * thread and exits.
     */
    private volatile boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_base);
        init();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private void init(){
        initView();
        initData();
    }

    private void initView(){
        toptitle = (TextView) findViewById(R.id.top_title);
        // SetTitle runs before the subclass layout is inflated, so it cannot rely on that layout's
        // views.
        toptitle.setText(SetTitle());
        FrameLayout ll = (FrameLayout) findViewById(R.id.fl_superactivity);
        FrameLayout.inflate(this,SetLayout(),ll);
        findViewById(R.id.back_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackTo();
            }
        });


        keyboard = (GridView) findViewById(R.id.gridekeyboard);
        // Init runs after the subclass layout is in the frame, so subclasses can look up their
        // views, but before initData, so the grid has no adapter yet.
        Init();
    }
    private void initData(){
        // The flag is read only once, at creation: with it off there is no hiding loop, no touch
        // listeners and no grid adapter, and switching it later affects only screens created
        // afterwards.
        if(Constants.slipButtonStatus) {
            //聚焦不弹出默认的键盘
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // Each pass hides the keyboard again and sleeps 200 ms, so a keyboard raised
                    // by focus stays up for at most about that long; an interrupt also ends the
                    // loop.
                    while (!destroyed){
                        InputMethodManager imm = (InputMethodManager) SuperBaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(imm!=null) {
                            imm.hideSoftInputFromWindow(SuperBaseActivity.this.getWindow().getDecorView().getWindowToken(), 0);//强制隐藏键盘
                        }
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            });


            //设置拥有多个EditText的界面
            if (setEdite() != null) {
                int[] list = setEdite();

                for (int i = 0; i < list.length; i++) {
                    findViewById(list[i]).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Only ACTION_DOWN picks the target, and returning false lets the
                            // field still take focus and place its cursor. The cast requires every
                            // id from setEdite to be an EditText.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                keyboard.setVisibility(View.VISIBLE);
                                editText = (EditText) v;
                            }
                            return false;
                        }
                    });
                }


                // Position in this array is the key's meaning: 0 to 9 type that digit, 10 is Enter
                // and 11 is delete. It is filled before setAdapter because getCount reads its
                // length.
                drawableList = new int[]{
                        R.drawable.keyboard_selector_zero,
                        R.drawable.keyboard_selector_one,
                        R.drawable.keyboard_selector_two,
                        R.drawable.keyboard_selector_three,
                        R.drawable.keyboard_selector_four,
                        R.drawable.keyboard_selector_five,
                        R.drawable.keyboard_selector_six,
                        R.drawable.keyboard_selector_seven,
                        R.drawable.keyboard_selector_eight,
                        R.drawable.keyboard_selector_nine,
                        R.drawable.keyboard_selector_enter,
                        R.drawable.keyboard_selector_delete,
                };
                keyboard.setAdapter(adapter);

            }
        }
    }

    public void setEditText(EditText edit){
        this.editText = edit;

    }

    public EditText getEditText(){
        return this.editText;
    }

    public void ChangeEnter(Boolean state){
        this.enterState = state;
    }

    /**
     * Empty hook that the Enter key calls when enterState is false; subclasses override it to
     * handle Enter themselves.
     */
    public void EnterAction(){}

    /**
     * 获取TextView的内容
     * @param textview
     * @return
     */
    public String getViewString(TextView textview) {
        // A null view gives null instead of an empty string.
        if(textview==null)
            return null;
        return textview.getText().toString().trim();
    }
    abstract String SetTitle();
    abstract int SetLayout();
    abstract void BackTo();
    abstract void Init();
    abstract int[] setEdite();

    protected void setBaseTile(String str){
        if(str!=null)
            toptitle.setText(str);
    }


    /**
     * 设置右侧的文本
     */
    public void setRightText(String str){
        // The right-hand TextView is looked up on first use and then cached; both setRightText
        // overloads share it.
        if(tvRight==null)
            tvRight = (TextView)findViewById(R.id.tv_right);
        tvRight.setText(str);
    }

    /**
     * 设置右侧文本的点击事件
     */
    public void setRightText(View.OnClickListener onClickListener){
        if(tvRight==null)
            tvRight = (TextView)findViewById(R.id.tv_right);
        tvRight.setOnClickListener(onClickListener);
    }

   int[] drawableList;
    private  BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(final int index, View convertview, ViewGroup arg2) {
            // The holder cached in the view tag lets a recycled cell reuse its RadioButton without
            // another lookup.
            ViewHolde holde = null;
            if (convertview==null) {
                holde = new ViewHolde();
                convertview = View.inflate(SuperBaseActivity.this, R.layout.layout_radio, null);
                holde.radioButton = (RadioButton) convertview.findViewById(R.id.rb_layout);
                convertview.setTag(holde);
            }
            else {
                holde = (ViewHolde) convertview.getTag();
            }
            holde.radioButton.setBackgroundResource(drawableList[index]);
            // A new listener is set on every bind so it captures this cell's index, even for a
            // recycled view.
            holde.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(editText!=null){
                        int specialIndex = editText.getSelectionStart();
                        Editable etable=editText.getText();
                        // Digit keys insert the index as text at the cursor and move the cursor
                        // one step on, e.g. "12" with the cursor at 1 plus key 5 gives "152" with
                        // the cursor at 2.
                        if (index<10 ) {
                            etable.insert(specialIndex, index+"");
                            Editable eeetable=editText.getText();
                            Selection.setSelection(eeetable, specialIndex+1);
                        }else if(index==10) {
                            if(enterState){
                                // Synchronous key injection through Instrumentation must not run
                                // on the main thread, so it runs on a new thread; the Enter goes
                                // to whichever window has focus.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Instrumentation().sendCharacterSync(KeyEvent.KEYCODE_ENTER);//模拟Enter值
                                    }
                                }).start();
                            }else{
                                EnterAction();
                            }
                        }else if(index==11) {
                            // Delete removes the character before the cursor only when the field
                            // has focus and the cursor is not at the start, e.g. "152" with the
                            // cursor at 2 becomes "12" with the cursor at 1.
                            if(editText.hasFocus() && specialIndex>0){
                                etable.delete(specialIndex-1, specialIndex);
                                Editable eeetable=editText.getText();
                                Selection.setSelection(eeetable, specialIndex-1);
                            }
                        }
                    }
                }
            });

            return convertview;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public int getCount() {
            return drawableList.length;
        }
    };
    /**
     * Caches the single RadioButton of one grid cell.
     */
    public class ViewHolde{
        RadioButton radioButton;
    }

}
