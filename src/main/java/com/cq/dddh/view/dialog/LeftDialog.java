/*
 * Shows a list dialog pinned to the left of the screen, below a top offset, filled from a string
 * array, and passes row taps to the listener given to the constructor. The data can be set before
 * or after the dialog is created: before onCreate, setAdapterData only builds the adapter, and
 * onCreate attaches whatever adapter exists then; after onCreate, setAdapterData swaps the adapter
 * on the live list.
 */
package com.cq.dddh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cq.dddh.R;
import com.cq.dddh.util.ScreenUtils;

/**
 * 自定义左侧弹出框
 */
public class LeftDialog extends Dialog{

    private ListView dialogList;
    private AdapterView.OnItemClickListener dialogItemListener;
    private ArrayAdapter<String> adapter;
    /**
     * Set in onCreate; it tells setAdapterData whether dialogList exists yet.
     */
    private boolean isCreate;
    private Context context;

    public LeftDialog(Context context, AdapterView.OnItemClickListener dialogItemListener) {
        super(context, R.style.MyDialog);
        this.dialogItemListener = dialogItemListener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCreate = true;
        //设置弹出窗体的宽高
        int width = (int) (ScreenUtils.getScreenWidth(context) * 0.3);
        float scale = context.getResources().getDisplayMetrics().density;
        // The top offset is 40dp rounded to pixels plus the status bar height. For example,
        // density 3.0 gives (int)(120.5) = 120 px, and with a 72 px status bar the offset is 192.
        int dialogYExcursion = (int) (40 * scale + 0.5f)+ ScreenUtils.getStatusHeight(context);

        // The height fills the rest of the screen below the offset, e.g. 1920 - 192 = 1728 px.
        int height = ScreenUtils.getScreenHeight(context)-dialogYExcursion;
        View dialogview = LayoutInflater.from(context).inflate(R.layout.item_leftdialog, null);

        dialogList = (ListView) dialogview.findViewById(R.id.item_list);
        // This is null if setAdapterData has not been called yet, which leaves the list empty.
        dialogList.setAdapter(adapter);
        dialogList.setOnItemClickListener(dialogItemListener);


        setContentView(dialogview);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.y = dialogYExcursion;
        lp.width = width;
        lp.height = height;
        dialogWindow.setWindowAnimations(R.style.pop_anim_style);
        dialogWindow.setAttributes(lp);

        super.onCreate(savedInstanceState);
    }

    public void setAdapterData(final String[] strings){
        if(isCreate){
            adapter = new ArrayAdapter<String>(context, R.layout.only_textview, strings);
            dialogList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }else{
            adapter = new ArrayAdapter<String>(context, R.layout.only_textview, strings);
        }
    }

}
