// Stand-in for AMap search's com.amap.api.services.geocoder.RegeocodeAddress.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String city;
    private final String cityCode;

    RegeocodeAddress(String formatAddress, String city, String cityCode) {
        this.formatAddress = formatAddress;
        this.city = city;
        this.cityCode = cityCode;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
