/*
 * Declares an empty public class with no fields or methods.
 */
package com.mivivio.util.log;

public class CLogArray {

}
