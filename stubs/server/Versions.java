/*
 * Part of the stand-in backend (see Server.java): the product and menu version services (library Upgrade, dao.MyUpgrade) and the files it serves (an upgrade package at its root_path).
 */
package server;

class Versions {

    static void register() {
    }
}
