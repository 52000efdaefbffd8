package adcore;

/**
 * Load outcome of one ad request: whether it filled, the error when it did not, and the price and
 * source the ad network reported. price is the bid price used in the auction, revenue the paid
 * value; -1 means not known.
 */
public abstract class AdPriceInfo {
    private final boolean loadSuc;
    private Integer errorCode;
    private String errorMsg;
    private String source;
    private String adSourceName;
    private String networkName;
    private double price = -1;
    private double revenue = -1;

    public AdPriceInfo(boolean loadSuc) {
        this.loadSuc = loadSuc;
    }

    /** A fill is valid when the load succeeded. */
    public boolean isValid() { return loadSuc; }

    public Integer getErrorCode() { return errorCode; }
    public void setErrorCode(Integer errorCode) { this.errorCode = errorCode; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getAdSourceName() { return adSourceName; }
    public void setAdSourceName(String adSourceName) { this.adSourceName = adSourceName; }
    public String getNetworkName() { return networkName; }
    public void setNetworkName(String networkName) { this.networkName = networkName; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public double getRevenue() { return revenue; }
    public void setRevenue(double revenue) { this.revenue = revenue; }

    /** Drops the loaded ad, so it is never shown twice. */
    public abstract void release();

    @Override
    public String toString() {
        return "AdPriceInfo(loadSuc=" + loadSuc + ", errorCode=" + errorCode + ", errorMsg=" + errorMsg
                + ", source=" + adSourceName + ", price=" + price + ", revenue=" + revenue + ")";
    }
}
