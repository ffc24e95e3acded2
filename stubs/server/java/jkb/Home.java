/*
 * Part of the server replacement (see JkbServer): the endpoints of the main frame, home, analysis and sport tabs (area B).
 */
package jkb;

class Home {

	static void register(JkbServer server) {
	}
}
