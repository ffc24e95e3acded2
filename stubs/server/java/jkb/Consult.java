/*
 * Part of the server replacement (see JkbServer): the endpoints of consults: doctors, chat, price consult, messages, push (area F).
 */
package jkb;

class Consult {

	static void register(JkbServer server) {
	}
}
