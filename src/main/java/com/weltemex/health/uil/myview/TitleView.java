/*
 * Builds a title bar by inflating layout_title and adding it as the only child of this
 * LinearLayout. The center text and the right-button image come from the TITLEVIEW styled
 * attributes. Public setters switch the city, doctor, GPS, left button and new-message views
 * between visible and gone, and change the title text and background. The right button toggles a
 * MenuDrawer that must first be passed in through setMenuDrawer; until then, taps on it do
 * nothing.
 */
package com.weltemex.health.uil.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltemex.health.R;

import net.simonvt.menudrawer.MenuDrawer;

public class TitleView extends LinearLayout
{
    private TextView titleTv;
    public RelativeLayout mainLayout;
    public TextView doctorTxt;
    public TextView gpsTxt;
    public TextView city;
    public RelativeLayout leftBt;
    public ImageView newMessage;
    private MenuDrawer mMenuDrawer;
    @SuppressLint("NewApi")
    public TitleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        iniView(context, attrs);
    }
    
    public TitleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        iniView(context, attrs);
    }
    
    /**
     * Unlike the other two constructors, this one does not call iniView. No child is added, and
     * every view field stays null, so the setters below cannot be used on a view built this way.
     */
    public TitleView(Context context)
    {
        super(context);
    }
    
    
    private void iniView(Context context, AttributeSet attrs)
    {
        
        // Inflated with no parent, so the root element's layout_ attributes are dropped. The
        // addView at the end gives it this LinearLayout's default layout parameters instead.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_title, null);
        mainLayout = (RelativeLayout)v.findViewById(R.id.main_title);
        titleTv = (TextView)v.findViewById(R.id.title_name_tv);
        ImageButton rightBt = (ImageButton)v.findViewById(R.id.right_bt);
        newMessage=(ImageView)v.findViewById(R.id.new_message);
        // Either attribute left out of the XML yields null, which shows an empty title or no image
        // on the right button.
        TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.TITLEVIEW);
        String titleName = typedArr.getString(R.styleable.TITLEVIEW_title_center);
        final Drawable rightDrawable = typedArr.getDrawable(R.styleable.TITLEVIEW_title_right);
        titleTv.setText(titleName);
        leftBt=(RelativeLayout)v.findViewById(R.id.address);
        city=(TextView)v.findViewById(R.id.address_txt);
        gpsTxt = (TextView)v.findViewById(R.id.gps_txt);
        doctorTxt = (TextView)v.findViewById(R.id.doctor_txt);
        rightBt.setImageDrawable(rightDrawable);
        rightBt.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Does nothing until setMenuDrawer has been called. Otherwise it opens or closes
                // the drawer depending on whether the drawer is open.
                if(mMenuDrawer!=null){
                    if(mMenuDrawer.getDrawerState() == MenuDrawer.STATE_OPEN){
                        mMenuDrawer.closeMenu();   
                    }else{
                        mMenuDrawer.openMenu();
                    }
                }
                
                
            }
        });
        addView(v);
    }
    
    
	/**
	 * Only the exact string "tab1" selects the home background. Any other id, including an empty
	 * one, selects the other drawable, and a null id throws on equals.
	 */
	public void setBackgroundImage(String tabId) {
		if (tabId.equals("tab1")) {
			mainLayout.setBackgroundResource(R.drawable.home_top_bg);
		} else {
			mainLayout.setBackgroundResource(R.drawable.top_bj);
		}
	}
    
    /**
     * Takes a string resource id, not the text itself.
     */
    public void changeTitleName(int tvid)
    {
        titleTv.setText(tvid);
    }
    
    /**
     * Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setTitleVisibility(int visible)
    {
        titleTv.setVisibility(visible);
    }
    public void changeCity(String cityName){
        city.setText(cityName);
    }
    /**
     * GONE removes the view from the layout so it takes no space, rather than only hiding it; the
     * following setters do the same.
     */
    public void setDoctorTxtVisible(boolean flag){
        if(flag){
            doctorTxt.setVisibility(View.VISIBLE);
        }else{
            doctorTxt.setVisibility(View.GONE);
        }
    }
    
    public void setGPSVisible(boolean flag){
        if(flag){
            gpsTxt.setVisibility(View.VISIBLE);
        }else{
            gpsTxt.setVisibility(View.GONE);
        }
    }
    
    public void setNewMessage(boolean isNewMessage){
        if(isNewMessage){
            newMessage.setVisibility(View.VISIBLE);
        }else{
            newMessage.setVisibility(View.GONE);
        }
    }
    
    public void setLeftVisible(boolean flag){
    	if (flag) {
    		leftBt.setVisibility(View.VISIBLE);
		}else{
			leftBt.setVisibility(View.GONE);
		}
    }
    
    /**
     * Stores the drawer that the right button toggles. Passing null makes the button do nothing
     * again.
     */
    public void setMenuDrawer(MenuDrawer mMenuDrawer){
        this.mMenuDrawer=mMenuDrawer;
    }
    
}
