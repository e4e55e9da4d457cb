/*
 * Shows and hides a loading indicator; HoldingView inherits both calls.
 */
package app.trade.view;

public interface LoadingView {
    void showLoading();

    void hideLoading();
}
