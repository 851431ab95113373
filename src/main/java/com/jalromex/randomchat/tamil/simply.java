/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalromex.randomchat.tamil;

public class simply {
}
