/*
 * Sorts OilOrderform entries by orderformtime, latest first, using the four-digit-year pattern
 * "yyyy-MM-dd HH:mm:ss".
 */
package com.cq.dddh.entity;

import com.cq.dddh.bean.OilOrderform;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/*** 
 * 执行比较，内部调用此方法 
 * object1 对应o1 
 * object2 对应o2 
 * return -1为不交换，1为交换 
 */  
public class OilOrderformCompratorMonthDesc implements Comparator<OilOrderform> {
    // 时间从现在到以前,,由大到小-1表示不交换 
    @Override  
    public int compare(OilOrderform o1, OilOrderform o2)  { 
    	int i = 0;
        try {  
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
            Date p1 = sdf.parse(o1.getOrderformtime());  
            Date p2 = sdf.parse(o2.getOrderformtime());  
            // An earlier o1 returns 1, which moves it behind o2.
            if (p1.before(p2)) {  
                i=1;
            }else if (p1.after(p2)){
                i=-1;
            }else{
                i=0;
            }  
        } catch (Exception e) {  
            // Catches any exception, including a null or badly formatted time, and leaves i at 0
            // so the pair compares equal.
            e.printStackTrace();
        }  
        return i; 
    }

}
