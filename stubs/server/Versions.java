/*
 * Part of the stand-in backend (see Server.java): the product and menu version services (library Upgrade, dao.MyUpgrade) and the files it serves (an upgrade package at its root_path).
 */
package server;

import java.util.HashMap;
import java.util.Map;

class Versions {

    /** The current version of each product_id; a product nobody published is at 1.0, the manifest's versionName. */
    private static final Map<String, Map<String, Object>> PRODUCTS = new HashMap<String, Map<String, Object>>();

    static void register() {
        // product_id -> the product's current version: description, main_version, root_path, min_version, is_upgrade
        Server.registerUtf8("GET_PRODUCT_VERSION", c -> Server.table(product(Server.at(c, 0))));
        // main_version (the installed one), product_id -> menu_version (UpgradeMenu puts both in one HashMap, which yields them in this order)
        Server.registerUtf8("GET_MENU_VERSION", c -> Server.table(Server.row("menu_version",
                product(Server.at(c, 1)).get("menu_version"))));
        // A release (tests and runs, never the app): product_id, version, min version, description[, menu version].
        // A min version makes the upgrade forced for installs below it.
        Server.registerUtf8("PUBLISH_VERSION", c -> {
            publish(Server.at(c, 0), Server.at(c, 1), Server.at(c, 2), Server.at(c, 3), Server.at(c, 4));
            return Server.table(Server.row("RESULT", "0"));
        });
    }

    private static Map<String, Object> product(String productId) {
        if (!PRODUCTS.containsKey(productId)) {
            publish(productId, "1.0", "", "", "");
        }
        return PRODUCTS.get(productId);
    }

    private static void publish(String productId, String version, String minVersion, String description, String menuVersion) {
        String path = "/upgrade/" + productId + "_" + version + ".apk";
        // The package itself is what a release puts here; this placeholder names what it stands for.
        Files.FILES.put(path, ("upgrade package " + productId + " " + version).getBytes());
        Map<String, Object> row = Server.row("description", description, "main_version", version,
                "root_path", "http://127.0.0.1:" + Server.port + path, "min_version", minVersion,
                "is_upgrade", minVersion.isEmpty() ? "N" : "Y",
                "menu_version", menuVersion.isEmpty() ? version : menuVersion);
        PRODUCTS.put(productId, row);
    }
}
