/*
 * Mirrors a three-level region tree as public lists, so a JSON reader can fill it by field name. A
 * list that is never set stays null.
 */
package com.velleno.bodhi.community.cn.contants;

import java.util.List;

/**
 * The regions of assets/area.json, read with Gson: province → city → area, each with its name and code.
 */
public class CHNRegion {

    public List<Province> province;

    public static class Province {
        public String name;
        public String p_code;
        public List<City> city;
    }

    public static class City {
        public String name;
        public String c_code;
        public List<Area> area;
    }

    public static class Area {
        public String name;
        public String a_code;
    }
}
