/*
 * Part of the server replacement (see JkbServer): the endpoints of the health tab: tips, tests, reports, records, goods, outlets (area C).
 */
package jkb;

class Health {

	static void register(JkbServer server) {
	}
}
