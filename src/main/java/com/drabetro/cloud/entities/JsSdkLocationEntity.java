/*
 * Pairs a state flag with a nested location of coordinates and address parts. Latitude and
 * longitude are primitive doubles, so a location whose coordinates were never set reads as 0.0,
 * 0.0 rather than null.
 */
package com.drabetro.cloud.entities;

/**
 * locationGetInfo 的结果
 */
public class JsSdkLocationEntity {

    /**
     * False by default and set independently of data.
     */
    private boolean state;
    private JSLocation data;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public JSLocation getData() {
        return data;
    }

    public void setData(JSLocation data) {
        this.data = data;
    }

    /**
     * JSLocation is also used by JsSdkPictureEntity.Imgs, so changing its fields changes both
     * results.
     */
    public static class JSLocation {
        private double latitude;
        private double longitude;
        /**
         * Country, area, city and address are separate strings, and none of them is derived from
         * the coordinates here.
         */
        private String country;
        private String area;
        private String city;
        private String address;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

}
