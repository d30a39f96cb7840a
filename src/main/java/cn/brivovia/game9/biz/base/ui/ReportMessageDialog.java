/*
 * A dimmed full-screen dialog with ten checkbox options and two buttons. Both buttons call the
 * caller's listener. getReportText joins the labels of the checked options, and an arbitrary
 * object rides along as the tag of the title view. show and dismiss log exceptions instead of
 * throwing. resetAndDismiss clears every option before closing, so the next showing starts empty.
 */
package cn.brivovia.game9.biz.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.module.log.Logger;

/**
 * 举报对话框
 */
public class ReportMessageDialog extends Dialog {
	
    private TextView titleView;
    private CheckBox checkBoxOption1, checkBoxOption2,checkBoxOption3,
    	checkBoxOption4, checkBoxOption5,checkBoxOption6,
    	checkBoxOption7, checkBoxOption8, checkBoxOption9,checkBoxOption10;
    private Button reportButton1, reportButton2; 
	
    /**
     * The same listener handles both buttons, so it has to tell them apart by the clicked view.
     */
    public ReportMessageDialog(Activity activity, View.OnClickListener listener) {
        super(activity, android.R.style.Theme_NoTitleBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));

        setContentView(R.layout.report_message_box);
        
        // bindViews has to run after setContentView, because findViewById searches the content
        // view that call installs.
        bindViews(listener);
	}
    
    private void bindViews(View.OnClickListener listener) {
        titleView = ((TextView) findViewById(R.id.tvTitle));
        
        // Each of these ids must exist in the layout and be a CheckBox, or the cast or a later
        // isChecked call fails.
        checkBoxOption1 = ((CheckBox) findViewById(R.id.checkbox01));
        checkBoxOption2 = ((CheckBox) findViewById(R.id.checkbox02));
        checkBoxOption3 = ((CheckBox) findViewById(R.id.checkbox03));
        checkBoxOption4 = ((CheckBox) findViewById(R.id.checkbox04));
        checkBoxOption5 = ((CheckBox) findViewById(R.id.checkbox05));
        checkBoxOption6 = ((CheckBox) findViewById(R.id.checkbox06));
        checkBoxOption7 = ((CheckBox) findViewById(R.id.checkbox07));
        checkBoxOption8 = ((CheckBox) findViewById(R.id.checkbox08));
        checkBoxOption9 = ((CheckBox) findViewById(R.id.checkbox09));
        checkBoxOption10 = ((CheckBox) findViewById(R.id.checkbox10));
        
        
        reportButton1 = ((Button) findViewById(R.id.reportButton01));
        // A null listener leaves the buttons with no click handling.
        reportButton1.setOnClickListener(listener);
        
        reportButton2 = ((Button) findViewById(R.id.reportButton02));
        reportButton2.setOnClickListener(listener);
	}
	
    public void setReportTag(Object tag) {
    	// A later call replaces the tag; before any call it is whatever the layout set, usually
    	// null.
    	titleView.setTag(tag);
    }
    
    public Object getReportTag() {
    	return titleView.getTag();
    }

    
    /**
     * Labels follow option order, not click order, and each one ends with ';'. If options 2 and 5
     * are labelled A and B, the result is "A;B;". With nothing checked, the result is an empty
     * string.
     */
    public String getReportText() {
    	StringBuilder textList = new StringBuilder();
    	
    	if (checkBoxOption1.isChecked())
    		textList.append(checkBoxOption1.getText()).append(";");
    	if (checkBoxOption2.isChecked())
    		textList.append(checkBoxOption2.getText()).append(";");
    	if (checkBoxOption3.isChecked())
    		textList.append(checkBoxOption3.getText()).append(";");
    	if (checkBoxOption4.isChecked())
    		textList.append(checkBoxOption4.getText()).append(";");
    	if (checkBoxOption5.isChecked())
    		textList.append(checkBoxOption5.getText()).append(";");
    	if (checkBoxOption6.isChecked())
    		textList.append(checkBoxOption6.getText()).append(";");
    	if (checkBoxOption7.isChecked())
    		textList.append(checkBoxOption7.getText()).append(";");
    	if (checkBoxOption8.isChecked())
    		textList.append(checkBoxOption8.getText()).append(";");
    	if (checkBoxOption9.isChecked())
    		textList.append(checkBoxOption9.getText()).append(";");
    	if (checkBoxOption10.isChecked())
    		textList.append(checkBoxOption10.getText()).append(";");
    	
		return textList.toString();
    }
    
	/**
	 * The options are cleared only while the dialog is showing; on a hidden dialog, the checks
	 * stay and the result is false.
	 */
	public boolean resetAndDismiss() {
		if (isShowing()) {
			checkBoxOption1.setChecked(false);
			checkBoxOption2.setChecked(false);
			checkBoxOption3.setChecked(false);
			checkBoxOption4.setChecked(false);
			checkBoxOption5.setChecked(false);
			checkBoxOption6.setChecked(false);
			checkBoxOption7.setChecked(false);
			checkBoxOption8.setChecked(false);
			checkBoxOption9.setChecked(false);
			checkBoxOption10.setChecked(false);
			
			// This goes through the overridden dismiss below, so a failure is logged and true is
			// still returned.
			dismiss();
			return true;
		}
		return false;
	}

    /**
     * 显示举报对话框
     */
    @Override
    public void show() {
    	try {
    		super.show();
    	} catch (Exception e) {
    		// The caller gets no exception and cannot tell that the dialog did not appear.
    		Logger.error(e);
    	}
    }	

    @Override
    public void dismiss() {
    	try {
    		super.dismiss();
    	} catch (Exception e) {
    		Logger.error(e);
    	}
    }
}
