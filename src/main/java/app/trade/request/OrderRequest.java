/*
 * Order fields that OrderService.placeOrder copies one by one into a [180,30] request.
 */
package app.trade.request;

public class OrderRequest extends BaseRequest {

    public String contractCode;
    public String marketCode;
    public int priceMode;
    public String price;
    public String quantity;
    public int validity;
    public int side;
    public int hedgeFlag;
    public int openClose;
    public int orderStyle;
    public int tradeFlag;
    public int triggerType;
    public int triggerPrice;
    public int volumeLimit;
    public int directionFlag;

    /**
     * Fields not set here, such as openClose and directionFlag, stay 0 and are sent as 0 unless
     * the caller sets them; contractCode, price and quantity stay null until set.
     */
    public OrderRequest() {
        this.marketCode = "012873";
        this.priceMode = 1;
        this.validity = 3;
        this.side = 2;
        this.hedgeFlag = 3;
        this.orderStyle = 1;
        this.tradeFlag = 1;
        this.triggerType = 1;
        this.triggerPrice = 0;
        this.volumeLimit = 0;
    }
}
