/*
 * Part of the server replacement (see JkbServer): the endpoints of accounts, profiles and health profiles (area A).
 */
package jkb;

class Accounts {

	static void register(JkbServer server) {
	}
}
