/*
 * Part of the server replacement (see JkbServer): the endpoints of the fav tab: activities, cities, store finders, rebates (area D).
 */
package jkb;

class Fav {

	static void register(JkbServer server) {
	}
}
