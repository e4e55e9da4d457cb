/*
 * Holds one chart vertex: an integer price on the x axis and its syz value on the y axis.
 */
package app.chart.calc;

public class PricePoint {
    public PricePoint(int price, int syz) {
        this.price = price;
        this.syz = syz;
    }

    public int price;
    public int syz;

    @Override
    public String toString() {
        return "price:" + price + " syz:" + syz;
    }
}
