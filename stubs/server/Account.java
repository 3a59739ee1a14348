/*
 * Part of the stand-in backend (see Server.java): users, SMS codes, login, register, phone change, personal info, card binding.
 */
package server;

class Account {

    static void register() {
    }
}
