/*
 * A three-level region tree: provinces hold cities, and cities hold areas, each node carrying a
 * name and a code. At every level both getPickerViewText and toString return the name, so a picker
 * or adapter that shows either one lists names. A reflective JSON parser matches keys to the field
 * names, so renaming citylist or arealist stops that level from loading.
 */
package com.norvino.baselib.picker.entity;

import java.util.List;

/**
 * 省市区（assets/data/province_data.json 的结构）
 */
public class ProvinceEntity {
    private String name;
    private String code;
    private List<Citys> citylist;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public List<Citys> getCitylist() { return citylist; }
    public void setCitylist(List<Citys> citylist) { this.citylist = citylist; }
    public String getPickerViewText() { return name; }
    @Override public String toString() { return name; }

    /**
     * Nested static classes, so an instance needs no enclosing object and a parser can construct
     * it directly.
     */
    public static class Citys {
        private String name;
        private String code;
        private List<Areas> arealist;

        public void setName(String name) { this.name = name; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public List<Areas> getArealist() { return arealist; }
        public void setArealist(List<Areas> arealist) { this.arealist = arealist; }
        public String getPickerViewText() { return name; }
        @Override public String toString() { return name; }

        public static class Areas {
            private String name;
            private String code;

            public void setName(String name) { this.name = name; }
            public String getCode() { return code; }
            public void setCode(String code) { this.code = code; }
            public String getPickerViewText() { return name; }
            @Override public String toString() { return name; }
        }
    }
}
