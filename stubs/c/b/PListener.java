/*
 * Stand-in for the Bmob pay plugin's c.b.PListener: the result of BP.pay, called on the main
 * thread.
 */
package c.b;

public interface PListener {

    /** The payment did not go through; code -2 or 6001 means the user cancelled. */
    void fail(int code, String reason);

    void succeed();

    /** The order id of a payment, before succeed(). */
    void orderId(String orderId);

    /** The result is not known. */
    void unknow();
}
