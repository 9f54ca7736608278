/*
 * Declares an empty class, Migrations, with no members or behaviour.
 */
package com.zenvatro.kschat.socket.orm

class Migrations
