/*
 * Part of the stand-in backend (see Server.java): addresses, cars and service ranges.
 */
package server;

class Addresses {

    static void register() {
    }
}
