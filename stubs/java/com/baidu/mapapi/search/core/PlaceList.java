// Stand-in data for the Baidu search and location stand-ins (Baidu's servers can't be had): a small fixed list of
// places, mostly in Chongqing, with keyword, city and distance matching, and delivery on the main looper.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceList {
    /** Farthest point (metres) that reverse geocoding and location still name after a place. */
    public static final double NEAREST_MAX = 100000;

    private static final String[] ROWS = {
            // name|address|city|district|kind|lat|lng
            "中国石化龙头寺加油站|红锦大道88号|重庆市|渝北区|加油站|29.6165|106.5562",
            "中国石油金开大道加油站|金开大道1208号|重庆市|渝北区|加油站|29.6280|106.5540",
            "中国工商银行重庆龙头寺支行|龙头寺路16号|重庆市|渝北区|银行|29.6072|106.5538",
            "中国建设银行重庆新牌坊支行|新南路162号|重庆市|渝北区|银行|29.5990|106.5290",
            "重庆北站南广场停车场|昆仑大道1号|重庆市|渝北区|停车场|29.6120|106.5570",
            "龙湖新壹城停车场|红锦大道11号|重庆市|渝北区|停车场|29.6010|106.5480",
            "龙溪汽车修理厂|松石支路20号|重庆市|渝北区|汽车维修|29.6030|106.5470",
            "嘉州汽车修理中心|嘉州路36号|重庆市|渝北区|汽车维修|29.5990|106.5380",
            "重庆北站|昆仑大道2号|重庆市|渝北区|火车站|29.6170|106.5580",
            "龙头寺公园|龙头寺路1号|重庆市|渝北区|公园|29.6150|106.5510",
            "红锦大道|红锦大道|重庆市|渝北区|道路|29.6050|106.5560",
            "金开大道|金开大道|重庆市|渝北区|道路|29.6300|106.5500",
            "新牌坊|新牌坊一路|重庆市|渝北区|道路|29.6000|106.5300",
            "重庆顺达物流有限公司|金山路27号|重庆市|渝北区|公司|29.6060|106.5420",
            "重庆江北国际机场|机场路|重庆市|渝北区|机场|29.7260|106.6450",
            "观音桥步行街|观音桥步行街|重庆市|江北区|商圈|29.5800|106.5370",
            "中国石化北滨路加油站|北滨一路399号|重庆市|江北区|加油站|29.5720|106.5540",
            "招商银行重庆江北支行|建新北路2号|重庆市|江北区|银行|29.5810|106.5400",
            "解放碑|民族路|重庆市|渝中区|商圈|29.5630|106.5840",
            "朝天门广场|朝东路|重庆市|渝中区|广场|29.5700|106.5950",
            "重庆人民大礼堂|人民路173号|重庆市|渝中区|景点|29.5670|106.5590",
            "中国银行重庆市分行|邹容路68号|重庆市|渝中区|银行|29.5620|106.5810",
            "解放碑地下停车场|民权路28号|重庆市|渝中区|停车场|29.5610|106.5830",
            "南坪万达广场|江南大道8号|重庆市|南岸区|商场|29.5340|106.5780",
            "南坪汽车修理厂|南城大道199号|重庆市|南岸区|汽车维修|29.5300|106.5700",
            "沙坪坝三峡广场|三峡广场|重庆市|沙坪坝区|商圈|29.5640|106.4620",
            "重庆大学|沙正街174号|重庆市|沙坪坝区|学校|29.5750|106.4740",
            "中国石油沙坪坝加油站|汉渝路8号|重庆市|沙坪坝区|加油站|29.5680|106.4580",
            "重庆公路物流基地|土主镇物流大道|重庆市|沙坪坝区|物流园|29.6770|106.3990",
            "杨家坪步行街|杨家坪正街|重庆市|九龙坡区|商圈|29.5100|106.5170",
            "重庆西站|华福大道|重庆市|九龙坡区|火车站|29.4990|106.4410",
            "天安门广场|东长安街|北京市|东城区|广场|39.9100|116.4040",
            "中关村|中关村大街|北京市|海淀区|商圈|39.9890|116.3130",
            "中国石化建国路加油站|建国路89号|北京市|朝阳区|加油站|39.9140|116.4680",
            "外滩|中山东一路|上海市|黄浦区|景点|31.2450|121.4970",
            "陆家嘴|陆家嘴环路|上海市|浦东新区|商圈|31.2420|121.5080",
            "上海虹桥站|申贵路1500号|上海市|闵行区|火车站|31.2000|121.3270",
            "天津站|新纬路1号|天津市|河北区|火车站|39.1420|117.2170",
            "天津之眼|三岔河口|天津市|红桥区|景点|39.1600|117.1870",
    };

    public static final class Place {
        public final String uid, name, address, city, district, kind;
        public final LatLng location;

        Place(int index, String row) {
            String[] f = row.split("\\|");
            // The uid is p plus the row's index in ROWS, so reordering rows changes uids, and
            // byUid gives null for any other uid.
            uid = "p" + index;
            name = f[0];
            address = f[1];
            city = f[2];
            district = f[3];
            kind = f[4];
            location = new LatLng(Double.parseDouble(f[5]), Double.parseDouble(f[6]));
        }

        /** The address as a geocoder writes it, e.g. 重庆市渝北区红锦大道88号. */
        public String fullAddress() {
            return city + district + address;
        }

        public boolean matches(String keyword) {
            return keyword != null && keyword.trim().length() > 0 && (name.contains(keyword.trim())
                    || address.contains(keyword.trim()) || district.contains(keyword.trim()) || kind.contains(keyword.trim()));
        }

        /** True when city is empty or names this place's city, with or without 市. */
        public boolean inCity(String city) {
            if (city == null || city.trim().length() == 0) {
                return true;
            }
            // A trailing 市 is stripped and the rest matched as a prefix: 重庆 and 重庆市 both match
            // 重庆市, while 市 alone matches nothing.
            String c = city.trim().replaceAll("市$", "");
            return c.length() > 0 && this.city.startsWith(c);
        }

        public PoiInfo toPoiInfo() {
            PoiInfo p = new PoiInfo();
            p.uid = uid;
            p.name = name;
            p.address = address;
            p.city = city;
            p.location = location;
            return p;
        }
    }

    public static final List<Place> ALL = new ArrayList<Place>();

    static {
        for (int i = 0; i < ROWS.length; i++) {
            ALL.add(new Place(i, ROWS[i]));
        }
    }

    public static Place byUid(String uid) {
        for (Place p : ALL) {
            if (p.uid.equals(uid)) {
                return p;
            }
        }
        return null;
    }

    /** The place nearest to point, or null when none lies within NEAREST_MAX. */
    public static Place nearest(LatLng point) {
        List<Place> near = byDistance(ALL, point, NEAREST_MAX);
        return near.isEmpty() ? null : near.get(0);
    }

    /** Those of places within radius metres of point, nearest first. */
    public static List<Place> byDistance(List<Place> places, final LatLng point, double radius) {
        List<Place> out = new ArrayList<Place>();
        for (Place p : places) {
            if (DistanceUtil.getDistance(point, p.location) <= radius) {
                out.add(p);
            }
        }
        Collections.sort(out, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                // Distances are recomputed in each comparison, and ties keep the input order
                // because Collections.sort is stable.
                return Double.compare(DistanceUtil.getDistance(point, a.location), DistanceUtil.getDistance(point, b.location));
            }
        });
        return out;
    }

    /** Runs r later on the main looper, as the SDK's answers arrive. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
