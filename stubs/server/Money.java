/*
 * Part of the stand-in backend (see Server.java): fee packages, recharges, coupons, red packets, promotions and messages.
 */
package server;

class Money {

    static void register() {
    }
}
