/*
 * Shows a two-level county and town picker pinned to the left, whose data comes back through a
 * Handler instead of being filled in by this class. The constructor builds the whole view and
 * window at once and requests the first level for the city id stored in preferences. queryDb
 * either posts to the server on a worker thread or reads the local database, then sends the result
 * to the handler with what 30 for the first level or 50 for the second. The caller supplies the
 * lists and adapters and can swap them through the setters; onItemClick reads deck1list and
 * deck2list by position and reports the tapped AddressBean.
 */
package com.cq.dddh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.AddressBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.CountyAddressDB;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.uiadapter.LeftDialog2CountyAndTownAdapter;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：自定义两层可生成下拉框
 *
 */
public class LeftDialogDeckCountyAndTown extends Dialog implements AdapterView.OnItemClickListener{

    private ListView dialogList1;
    private ListView dialogList2;
    private TextView splitLine;
    private OnDeck1ItemClickListener deck1ItemClickListener;
    private OnDeck2ItemClickListener deck2ItemClickListener;
    private LeftDialog2CountyAndTownAdapter adapter1;
    private LeftDialog2CountyAndTownAdapter adapter2;
    private Handler handler;
    private Animation animation;
    private Context context;
    private View dialogview;
    private String serverType;
    private DBHelper dbHelper;

    private int oldList1Postion = -1;

    List<AddressBean> deck1list;
    List<AddressBean> deck2list;
    public LeftDialogDeckCountyAndTown(Context context, OnDeck1ItemClickListener deck1ItemClickListener,
                                       OnDeck2ItemClickListener deck2ItemClickListener,Handler handler,
                                       List<AddressBean> deck1list,List<AddressBean> deck2list,LeftDialog2CountyAndTownAdapter adapter1,LeftDialog2CountyAndTownAdapter adapter2,String serverType) {
        super(context, R.style.MyDialog);
        this.deck1ItemClickListener = deck1ItemClickListener;
        this.deck2ItemClickListener = deck2ItemClickListener;
        this.context = context;
        this.handler = handler;
        this.deck1list = deck1list;
        this.deck2list = deck2list;
        this.adapter1 = adapter1;
        this.adapter2 = adapter2;
        this.serverType = serverType;

        // Kept for local queries; each local query opens a readable database and closes it when
        // done.
        dbHelper = new DBHelper(context);

        //设置弹出窗体的宽高
        int width = (int) (ScreenUtils.getScreenWidth(context) * 0.6);
        float scale = context.getResources().getDisplayMetrics().density;
        int dialogYExcursion = (int) (40 * scale + 0.5f) + ScreenUtils.getStatusHeight(context);

        int height = ScreenUtils.getScreenHeight(context) - dialogYExcursion;

        // The views are built in the constructor rather than in onCreate, so the caller's adapters
        // are attached and the lists are usable right after construction.
        dialogview = LayoutInflater.from(context).inflate(R.layout.popwindow2deck_item, null);
        dialogList1 = (ListView) dialogview.findViewById(R.id.poplist1deck);
        dialogList1.setOnItemClickListener(this);
        dialogList1.setAdapter(adapter1);

        dialogList2 = (ListView) dialogview.findViewById(R.id.poplist2deck);
        dialogList2.setOnItemClickListener(this);
        dialogList2.setAdapter(adapter2);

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
        // Type 1 marks the first-level request, which is answered with what 30.
        queryDb(PreferenceAdapter.loadLocalCityId(context),1);
        animation = AnimationUtils.loadAnimation(context, R.anim.leftdialog_2deck_enter);
    }

    public LeftDialog2CountyAndTownAdapter getAdapter1() {
        return adapter1;
    }

    public void setAdapter1(LeftDialog2CountyAndTownAdapter adapter1) {
        this.adapter1 = adapter1;
    }

    public LeftDialog2CountyAndTownAdapter getAdapter2() {
        return adapter2;
    }

    public void setAdapter2(LeftDialog2CountyAndTownAdapter adapter2) {
        this.adapter2 = adapter2;
    }

    public List<AddressBean> getDeck1list() {
        return deck1list;
    }

    public void setDeck1list(List<AddressBean> deck1list) {
        this.deck1list = deck1list;
    }

    public List<AddressBean> getDeck2list() {
        return deck2list;
    }

    public void setDeck2list(List<AddressBean> deck2list) {
        this.deck2list = deck2list;
    }

    public ListView getDialogList1() {
        return dialogList1;
    }

    public void setDialogList1(ListView dialogList1) {
        this.dialogList1 = dialogList1;
    }

    public ListView getDialogList2() {
        return dialogList2;
    }

    public void setDialogList2(ListView dialogList2) {
        this.dialogList2 = dialogList2;
    }

    /**
     * serverType chooses the source, either "server" or "local"; any other value sends no message
     * at all.
     */
    private void queryDb(final int querypid,final  int type){
        if("server".equals(serverType)){
            //走服务器
            Thread t = new Thread() {
                public void run() {
                    super.run();

                    // A message is sent from finally, so the handler hears back on success, on
                    // failure and when querypid is 0.
                    Message msg = handler.obtainMessage();
                    String resultString = "ready";
                    try {
                        // A pid of 0 makes no request and replies with what 40 and obj "ready".
                        if(querypid==0){
                            msg.what = 40;
                        }else{
                            OkHttpClientManager http = OkHttpClientManager.getInstance();
                            OkHttpClientManager.PostDelegate post = http.getPostDelegate();
                            OkHttpClientManager.Param p1 = new OkHttpClientManager.Param("upId", querypid + "");
                            // The post carries the parent id as upId, and the raw response string
                            // becomes msg.obj.
                            resultString = post.postAsString(SystemConstant.HTTP_WEB + "address/queryAddress.do",
                                    new OkHttpClientManager.Param[]{p1});
                            if(type==1){
                                msg.what = 30;
                            }else{
                                msg.what = 50;
                            }

                        }
                        super.run();
                    } catch (Exception e) {
                        // 请求失败
                        msg.what = 2;
                    } finally {
                        // On an exception, what is 2 and obj stays "ready", because resultString
                        // is only replaced after the post returns.
                        msg.obj = resultString;
                        handler.sendMessage(msg);
                    }
                }
            };
            t.start();
        }else if("local".equals(serverType)){
            // The local branch runs on the calling thread. The database is closed in finally even
            // if the query throws, and the message goes out only after a query that succeeds.
            SQLiteDatabase mydb = dbHelper.getReadableDatabase();
            CountyAddressDB countyDb = new CountyAddressDB(mydb);
            //走本地localcity
            List<AddressBean> list;
            try {
                list = countyDb.queryCountyAddressByUpId(querypid);
            } finally {
                mydb.close();
            }
            // A null result becomes an empty list, so in local mode the handler gets a List,
            // whereas in server mode it gets a String.
            if(list==null){
                list = new ArrayList<AddressBean>();
            }
            Message msg = handler.obtainMessage();
            if(type==1){
                msg.what = 30;
            }else{
                msg.what = 50;
            }

            msg.obj = list;
            handler.sendMessage(msg);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.poplist1deck:
                LogHelper.d("LeftDialog2Deck","点击的第一层的position："+position);
                // The check mark moves only when a different row is tapped; -1 means no row has
                // been checked yet.
                if(oldList1Postion!=position){
                    if(oldList1Postion>=0){
                        deck1list.get(oldList1Postion).setChecked(false);
                    }
                    deck1list.get(position).setChecked(true);
                    oldList1Postion = position;
                    adapter1.notifyDataSetChanged();
                }
                // The second level is only requested here, and this class never writes the result
                // into deck2list or adapter2 itself. sendMessage queues the reply, so the list
                // revealed below shows whatever adapter2 holds until the caller replaces it.
                queryDb(deck1list.get(position).getId(),2);
                deck1ItemClickListener.OnDeck1Click(deck1list.get(position));

                splitLine.setVisibility(View.VISIBLE);
                dialogList2.setVisibility(View.VISIBLE);
                dialogList2.startAnimation(animation);
                break;
            case R.id.poplist2deck:
                // Positions index into deck2list, so it must stay in step with what adapter2
                // displays.
                deck2ItemClickListener.OnDeck2Click(deck2list.get(position));
                break;
            default:

        }

    }

    @Override
    public void show() {
        // When a second-level adapter exists, show clears the check mark, restores the transparent
        // background and hides the second list. Its adapter and data are kept and reappear on the
        // next first-level tap until they are replaced.
        if(adapter2!=null){
            if(oldList1Postion>=0){
                deck1list.get(oldList1Postion).setChecked(false);
                oldList1Postion = -1;

            }

            dialogview.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            splitLine.setVisibility(View.INVISIBLE);
            dialogList2.setVisibility(View.INVISIBLE);
        }
        super.show();
    }

    public interface OnDeck1ItemClickListener{
        void OnDeck1Click(AddressBean address);
    }
    public interface OnDeck2ItemClickListener{
        void OnDeck2Click(AddressBean address);
    }
}
