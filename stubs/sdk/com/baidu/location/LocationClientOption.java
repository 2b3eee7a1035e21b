/** Stand-in for the Baidu location SDK: location options; the stand-in's fix does not depend on them, so they are accepted and not used. */
package com.baidu.location;

public class LocationClientOption {
    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setPriority(int priority) {
    }

    public void setProdName(String prodName) {
    }

    public void setServiceName(String serviceName) {
    }

    public void setPoiExtraInfo(boolean poiExtraInfo) {
    }

    public void setAddrType(String addrType) {
    }

    public void setPoiNumber(int poiNumber) {
    }

    public void disableCache(boolean disable) {
    }

    public void setScanSpan(int scanSpanMillis) {
    }
}
