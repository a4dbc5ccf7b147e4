/*
 * Declares an empty interface with no members, so it carries only a type.
 */
package com.elrerel.base;

public interface Js2javaBase {
}
