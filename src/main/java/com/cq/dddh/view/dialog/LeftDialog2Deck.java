/*
 * Shows a two-level region picker pinned to the left, read from the local regions table: the first
 * list holds the rows with pid 0, and tapping one loads its children by id into the second list.
 * onCreate builds the window, opens a readable database and fills the first list. onItemClick
 * handles both lists, tracks the checked first-level row and reports each tap's name and id to the
 * matching listener. Once a second list has been opened, each later show clears the selection and
 * hides that list, so the picker starts again from the first level.
 */
package com.cq.dddh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.entity.RegionsBean;
import com.cq.dddh.uiadapter.LeftDialog2DeckList1Adapter;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：自定义两层可生成下拉框
 *
 */
public class LeftDialog2Deck extends Dialog implements AdapterView.OnItemClickListener{

    private ListView dialogList1;
    private ListView dialogList2;
    private TextView splitLine;
    private OnDeck1ItemClickListener deck1ItemClickListener;
    private OnDeck2ItemClickListener deck2ItemClickListener;
    private LeftDialog2DeckList1Adapter adapter1;
    private ArrayAdapter<String> adapter2;
    private Animation animation;
    private boolean isCreate;
    private Context context;
    private DBHelper myDbHelper;
    private SQLiteDatabase mydb;

    private View dialogview;
    /**
     * Index of the checked first-level row, or -1 when no row is checked; show resets it.
     */
    private int oldList1Postion = -1;

    /**
     * Filled in initData and on each first-level click; onItemClick indexes both lists by the
     * tapped position.
     */
    List<RegionsBean> deck1list;
    List<RegionsBean> deck2list;
    public LeftDialog2Deck(Context context, OnDeck1ItemClickListener deck1ItemClickListener,
                           OnDeck2ItemClickListener deck2ItemClickListener) {
        super(context, R.style.MyDialog);
        this.deck1ItemClickListener = deck1ItemClickListener;
        this.deck2ItemClickListener = deck2ItemClickListener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCreate = true;
        //设置弹出窗体的宽高
        int width = (int) (ScreenUtils.getScreenWidth(context) * 0.6);
        float scale = context.getResources().getDisplayMetrics().density;
        // The top offset is 40dp in pixels plus the status bar height, and the dialog spans 60% of
        // the screen width.
        int dialogYExcursion = (int) (40 * scale + 0.5f) + ScreenUtils.getStatusHeight(context);

        int height = ScreenUtils.getScreenHeight(context) - dialogYExcursion;

        dialogview = LayoutInflater.from(context).inflate(R.layout.popwindow2deck_item, null);
        dialogList1 = (ListView) dialogview.findViewById(R.id.poplist1deck);
        dialogList1.setOnItemClickListener(this);

        dialogList2 = (ListView) dialogview.findViewById(R.id.poplist2deck);
        dialogList2.setOnItemClickListener(this);

        splitLine = (TextView)dialogview.findViewById(R.id.dialog_split_line);


        setContentView(dialogview);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.y = dialogYExcursion;
        lp.width = width;
        lp.height = height;

        dialogWindow.setWindowAnimations(R.style.pop_anim_style);
        dialogWindow.setAttributes(lp);
        // initData needs dialogList1, so it must run after the views are looked up.
        initData();
        // Loaded here because onItemClick starts this animation on each first-level tap.
        animation = AnimationUtils.loadAnimation(context, R.anim.leftdialog_2deck_enter);
        super.onCreate(savedInstanceState);
    }

    private void initData(){
        myDbHelper = new DBHelper(context);
        // This connection stays open for the dialog's life, and every later queryDb call reads
        // through it.
        mydb = myDbHelper.getReadableDatabase();
        deck1list = queryDb(0);
        adapter1 = new LeftDialog2DeckList1Adapter(context,deck1list);
        dialogList1.setAdapter(adapter1);
    }

    /**
     * Returns every region whose pid equals querypid, where 0 gives the first deck. A region with
     * no children gives an empty list, so its second deck opens empty.
     */
    private List<RegionsBean> queryDb(int querypid){
        // The pid is passed as a bound string argument, and the cursor is closed in finally
        // whether or not rows were found.
        Cursor cursor = mydb.rawQuery("select * from regions where pid=?", new String[]{querypid+""});
        try{
        //遍历查询到的数据
        if(cursor.moveToFirst()){
           List<RegionsBean> list = new ArrayList<RegionsBean>();
            do{
                RegionsBean regions = new RegionsBean();
                regions.setId(cursor.getInt(cursor.getColumnIndex("id")));
                regions.setPid(cursor.getInt(cursor.getColumnIndex("pid")));
                regions.setRegions_name(cursor.getString(cursor.getColumnIndex("regions_name")));
                list.add(regions);
            }while (cursor.moveToNext());
            return  list;
        }else{
            return new ArrayList<RegionsBean>();
        }
        }finally{
            cursor.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.poplist1deck:
                LogHelper.d("LeftDialog2Deck","点击的第一层的position："+position);
                // The check mark moves only when a different row is tapped; tapping the same row
                // again still reloads its children below.
                if(oldList1Postion!=position){
                    if(oldList1Postion>=0){
                        deck1list.get(oldList1Postion).setChecked(false);
                    }
                    deck1list.get(position).setChecked(true);
                    oldList1Postion = position;
                    adapter1.notifyDataSetChanged();
                }

                // The second level reloads on every first-level tap. For example, tapping a region
                // with id 5 lists every region whose pid is 5, copied as names in the same order
                // so that deck2list positions match the rows shown.
                deck2list = queryDb(deck1list.get(position).getId());
                String deck2strs[] = new String[deck2list.size()];
                for(int i=0;i<deck2list.size();i++){
                    deck2strs[i] = deck2list.get(i).getRegions_name();
                }
                // adapter2 is non-null only after an earlier first-level tap, so the white
                // background is applied from the second tap in the dialog's life onward; show
                // switches it back to transparent.
                if(adapter2 != null){
                    dialogview.setBackgroundColor(context.getResources().getColor(R.color.white));

                }
                adapter2 = new ArrayAdapter<String>(context, R.layout.only_textview, deck2strs);
                dialogList2.setAdapter(adapter2);
                adapter2.notifyDataSetChanged();

                // The listener is told before the second list is revealed, and it receives the
                // name and id of the tapped first-level region.
                deck1ItemClickListener.OnDeck1Click(deck1list.get(position).getRegions_name(),
                        deck1list.get(position).getId());

                splitLine.setVisibility(View.VISIBLE);
                dialogList2.setVisibility(View.VISIBLE);
                dialogList2.startAnimation(animation);
                break;
            case R.id.poplist2deck:
                // deck2list holds the children of the last first-level tap, so the positions here
                // line up with the names in adapter2.
                deck2ItemClickListener.OnDeck2Click(deck2list.get(position).getRegions_name(),
                        deck2list.get(position).getId());
                break;
            default:

        }

    }

    @Override
    public void show() {
        // This reset is skipped on the first showing, before any first-level tap has happened.
        // Later showings uncheck the row, restore the transparent background, hide the second list
        // and give it an empty adapter.
        if(adapter2 != null){
            if(oldList1Postion>=0){
                deck1list.get(oldList1Postion).setChecked(false);
                oldList1Postion = -1;

            }

            dialogview.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            splitLine.setVisibility(View.INVISIBLE);
            dialogList2.setVisibility(View.INVISIBLE);
            adapter2 = new ArrayAdapter<String>(context, R.layout.only_textview, new String[]{});
            dialogList2.setAdapter(adapter2);
        }
        super.show();
    }

    public interface OnDeck1ItemClickListener{
        void OnDeck1Click(String name,int id);
    }
    public interface OnDeck2ItemClickListener{
        void OnDeck2Click(String name,int id);
    }
}
