/*
 * Models a nested city list: the outer object holds groups, each group has a name and a list of
 * cities, and each city carries a name and a code string. Only the innermost City implements
 * Serializable, so a single City can go through Java serialization while a group or the whole list
 * cannot.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 城市列表（接口 weathercity）。
 */
public class CityEntity {

    /**
     * Stays null until set, and no getter here creates an empty list, so callers must check it
     * before iterating.
     */
    private List<CityGroup> list;

    public List<CityGroup> getList() {
        return list;
    }

    public void setList(List<CityGroup> list) {
        this.list = list;
    }

    /**
     * 一组城市（按首字母）
     */
    public static class CityGroup {
        private String name;
        private List<City> citys;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<City> getCitys() {
            return citys;
        }

        public void setCitys(List<City> citys) {
            this.citys = citys;
        }

        /**
         * 城市；weatherid 为查询天气用的城市编码
         */
        public static class City implements Serializable {
            private String name;
            private String weatherid;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getWeatherid() {
                return weatherid;
            }

            public void setWeatherid(String weatherid) {
                this.weatherid = weatherid;
            }
        }
    }

}
