/*
 * Orders messages newest first. Every msgType 14 message comes before any other. Within each
 * group, recvTime is compared for type 14 and msgTime for the rest.
 */
package com.cq.dddh.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class MessageComprator1 implements Comparator<MessageBean> {
	@Override
	public int compare(MessageBean m1, MessageBean m2) {
		int i = 0;
		// There is one pattern per time field, because msgTime has no seconds and recvTime has
		// them.
		SimpleDateFormat simple = new SimpleDateFormat("yy-MM-dd HH:mm");
		SimpleDateFormat simple2=new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		if(m1.getMsgType()==14 && m2.getMsgType()==14){
			String m1RecvTime = m1.getRecvTime();
			String m2RecvTime = m2.getRecvTime();
			// A null time sorts after any non-null one, and two nulls compare equal.
			if (m1RecvTime == null) {
				if (m2RecvTime == null)
					i = 0;
				else
					i = 1;
			} else {
				if (m2RecvTime == null)
					i = -1;
				else{
					try {
						long o1Time = simple2.parse(m1RecvTime).getTime();
						long o2Time = simple2.parse(m2RecvTime).getTime();
						// The later time goes first: parsed values 2000 and 1000 give -1, which
						// puts m1 ahead.
						if (o1Time > o2Time)
							i = -1;
						else if (o1Time < o2Time)
							i = 1;
						else
							i = 0;
					} catch (ParseException e) {
						// An unparseable string leaves i at 0, so the pair compares as equal.
						e.printStackTrace();
					}
				}
			}
			return i;
		}else if(m1.getMsgType()==14&&m2.getMsgType()!=14){
			return -1;
		}else if(m1.getMsgType()!=14&&m2.getMsgType()==14){
			return 1;
		}else if(m1.getMsgType()!=14&&m2.getMsgType()!=14){
			String m1MsgTime = m1.getMsgTime();
			String m2MsgTime = m2.getMsgTime();
			if (m1MsgTime == null) {
				if (m2MsgTime == null)
					i = 0;
				else
					i = 1;
			} else {
				if (m2MsgTime == null)
					i = -1;
				else{
					try {
						long o1Time = simple.parse(m1MsgTime).getTime();
						long o2Time = simple.parse(m2MsgTime).getTime();
						if (o1Time > o2Time)
							i = -1;
						else if (o1Time < o2Time)
							i = 1;
						else
							i = 0;
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			return i;
		}
		return i;
	}
}
