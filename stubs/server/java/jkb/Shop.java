/*
 * Part of the server replacement (see JkbServer): the endpoints of the shop: products, orders, pay, sale codes, addresses, cards (area E).
 */
package jkb;

class Shop {

	static void register(JkbServer server) {
	}
}
