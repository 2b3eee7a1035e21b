/*
 * Holds one location result and flattens it to a Parcel field by field. fromParcel reads the
 * fields back in exactly the order writeToParcel writes them, so the two methods must change
 * together. Setters fill the object, and only latitude and longitude have getters.
 */
package symetia.copper.coppercity.service;

import android.os.Parcel;

/**
 * One resolved location: coordinates, fix type and address, as the location SDK reports it.
 */
public class LocationInfo {
    private double latitude;
    private double longitude;
    private int locationType;
    private String time;
    private String radius;
    private String fullAddress;
    private String address;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNumber;

    /**
     * Reads what writeToParcel wrote, or returns null when the parcel holds no more data (a
     * LocationResult without a location).
     */
    public static LocationInfo fromParcel(Parcel in) {
        // dataAvail counts the bytes between the read position and the end, so a writer that
        // stopped before any location leaves 0, and this returns null rather than reading past the
        // end.
        if (in.dataAvail() <= 0) {
            return null;
        }
        LocationInfo info = new LocationInfo();
        // The order must match writeToParcel: two doubles, one int, then nine strings. Any
        // mismatch shifts every later field.
        info.latitude = in.readDouble();
        info.longitude = in.readDouble();
        info.locationType = in.readInt();
        info.time = in.readString();
        info.radius = in.readString();
        info.fullAddress = in.readString();
        info.address = in.readString();
        info.province = in.readString();
        info.city = in.readString();
        info.district = in.readString();
        info.street = in.readString();
        info.streetNumber = in.readString();
        return info;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Strings may be null: Parcel.writeString records a null and readString gives it back as
        // null.
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeInt(locationType);
        out.writeString(time);
        out.writeString(radius);
        out.writeString(fullAddress);
        out.writeString(address);
        out.writeString(province);
        out.writeString(city);
        out.writeString(district);
        out.writeString(street);
        out.writeString(streetNumber);
    }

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

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }
}
