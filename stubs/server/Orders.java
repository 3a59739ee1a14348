/*
 * Part of the stand-in backend (see Server.java): orders, service items, VIP codes, wash staff, photos and comments, with a staff side that moves orders on.
 */
package server;

class Orders {

    static void register() {
    }
}
