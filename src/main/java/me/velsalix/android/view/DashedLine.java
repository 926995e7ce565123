/*
 * Draws a red dashed rectangle around one template element, with an edit icon just below its
 * center, and turns a tap on that icon into an edit action chosen by the element's type. The
 * constructor copies the element's bounds and type only once, so later changes to the element are
 * not followed. onDraw decodes the icon into the bitmap field, and onTouchEvent uses that bitmap's
 * size to hit-test the touch. A tap starts a photo picker or WeddingActivity for a result on the
 * host activity, or it opens a bottom popup whose confirm button sends the edited text back
 * through refershText with this view's page id, position and type.
 */
package me.velsalix.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mivivio.util.log.CLog;

import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.template.EditImage;
import me.velsalix.android.template.PhotoSingleSelectActivity;
import me.velsalix.android.template.TemplateActivity;
import me.velsalix.android.template.WeddingActivity;

public class DashedLine extends View {
    /**
     * Box edges in the parent's coordinates, taken from the element's position and size and
     * widened by 5 pixels on every side.
     */
    private float left=0,right=0,top=0,bottom=0;
    /**
     * Icon anchor: the horizontal center of the box, 10 pixels below its bottom edge.
     */
    private float editPivotX=0,editPivotY=0;
    private int position=0;
    private EditImage editImage=null;
    
    Bitmap bitmap;
    private int pageId=0;
    private int type=0;
    private  Context context;
    private TemplateActivity activity;
    private PopupWindow myPopWindow=null;
    EditText etContent;
    public DashedLine(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    /**
     * Example: an element at (100, 200) sized 50x40 gives left 95, top 195, right 155, bottom 245,
     * so the anchor is at (125, 255).
     */
    public DashedLine(Context context,TemplateActivity activity, EditImage v,int pageId, int position) {
        super(context);
        left=v.getX()-5;
        top=v.getY()-5;
        right=v.getX()+v.getWidth()+5;
        bottom=v.getY()+v.getHeight()+5;
        type=v.getType();
        editPivotX=left+(right-left)/2;
        editPivotY=bottom+10;
        this.position=position;
        CLog.i(this,"position:"+position);
        this.context=context;
        this.editImage=v;
        this.activity = activity;
        this.pageId=pageId;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);//不填充
        paint.setColor(Color.RED);
        Path path=new Path();//在这个方框给定四个点
        path.moveTo(left, top);
        path.lineTo(right, top);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);
        path.lineTo(left, top);
        // Alternating 5-pixel dashes and 5-pixel gaps; the phase of 1 shifts where the pattern
        // starts by one pixel.
        float[] intervals = new float[] { 5, 5, 5, 5 };
        //画虚线方框
        PathEffect effects = new DashPathEffect(intervals, 1);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);
        
        // Type 1 shows a change-picture icon and every other type shows an edit icon. The icon's
        // bottom sits 5 pixels above the anchor, so a 20x20 icon with anchor (125, 255) is drawn
        // from (115, 230) and overlaps the box's lower edge.
        if(type==1){
        	bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_template_change_bitmap);
        }else{
        	bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_template_edit);
        }
 
        //设置图标的位置
        canvas.drawBitmap(bitmap,
               editPivotX-bitmap.getWidth()/2, editPivotY-bitmap.getHeight()-5, new Paint());
    }
    public int getPosition(){    	
    	return position;
    }
	/**
	 * Coordinates of the last down and up inside the icon zone, kept between events so the up can
	 * be compared with its down.
	 */
	float downX = 0,downY = 0;	float upX = 0,upY = 0;
    /**
     * The hit zone spans the icon's width around the anchor and runs from the icon's top down to
     * the anchor, 5 pixels below the icon. Touches outside it return false so other views can
     * handle them.
     */
    public boolean onTouchEvent(MotionEvent event) {
    	boolean result=true;
    	//位置
    	if(event.getX()>editPivotX-bitmap.getWidth()/2 
    			&& event.getX()<editPivotX+bitmap.getWidth()/2
    			&& event.getY()>editPivotY-bitmap.getHeight()-5
    			&& event.getY()<editPivotY){
    		CLog.i(this, "touch button!");
    		
    		switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                     downX = event.getX();
                     downY = event.getY();
                 break;
                
                case MotionEvent.ACTION_UP:
                     upX = event.getX();
                     upY = event.getY();
                     // Only a release within 16 pixels of the press on both axes counts as a tap;
                     // a longer drag is logged and ignored.
                     if(Math.abs(downX-upX)<16&&Math.abs(downY-upY)<16)
                     {
                    	 // Order matters: type 30 is caught by the text branch before the type > 2
                    	 // branch. Request code 1 is for the photo picker and request code 3 is
                    	 // for WeddingActivity, so the activity can tell the two results apart.
                    	 if(type==1){
                    		 Intent intent = new Intent();
                    		 intent.setClass(context, PhotoSingleSelectActivity.class);
                    		 intent.putExtra("position", position);
                    		 intent.putExtra("pageId", pageId);
                    		 CLog.i(this,"position"+position);
                    		 activity.startActivityForResult(intent, 1);
                    		 // The toast shows a one-based number, so position 0 appears as 1.
                    		 Toast.makeText(MyApplication.getContext(), "选择图片"+(position+1), Toast.LENGTH_SHORT).show();
                    	 }else if(type==2||type==30){
                   		 	// A new popup is built on every tap, and it is anchored to the bottom
                   		 	// of the activity's relative_layout.
                   		 	initPopWindow();
                   		 	myPopWindow.showAtLocation((View) activity.findViewById(R.id.relative_layout), 
                   					 Gravity.BOTTOM, 0, 0);
    						etContent.setText(activity.getText(pageId, position));
                    	 }else if(type>2){
                    		 Intent intent = new Intent();
                    		 intent.setClass(context, WeddingActivity.class);
                    		 intent.putExtra("forResult", true);
                    		 activity.startActivityForResult(intent, 3);
                    	 }
                     }
                     else{
                    	 CLog.i(this,"other!");
                     }
                 break;
                 default:
                     break;
            }
    	}else{
    	    CLog.i(this, "touch other!");
    		result=false;
    	}
		return result;
    }
    
    /**
     * 新建自定义的PopWindow
     */
    private void initPopWindow(){
    	// Builds a full-width bottom popup around an EditText that is pre-filled with the
    	// activity's current text for this page and position. It is focusable so the EditText can
    	// take keyboard input, and with soft-input resize the keyboard resizes the window instead
    	// of covering it.
    	View myPopView =LayoutInflater.from(activity).inflate(R.layout.pop_template_edit_text, null);
		myPopWindow = new PopupWindow(myPopView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		myPopWindow.setBackgroundDrawable(new BitmapDrawable());
		myPopWindow.setOutsideTouchable(true);
		myPopWindow.setFocusable(true);
		myPopWindow.setAnimationStyle(R.style.client_menu_anim);
		myPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		ImageView tvSure = (ImageView) myPopView.findViewById(R.id.tv_sure);
		etContent = (EditText) myPopView.findViewById(R.id.edit_text);
		etContent.setText(activity.getText(pageId, position));
		// Confirm sends the text only while the popup is showing, dismissing it first, so a tap
		// after dismissal changes nothing.
		tvSure.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			if (myPopWindow != null && myPopWindow.isShowing()) {
    				myPopWindow.dismiss();
    				//有输入，转到模板activity进行显示
                    activity.refershText(etContent.getText().toString(),pageId,position,type);
    			}
    		}
    	});
		// pop消失监听
		myPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
    }
    
}
