/*
 * Declares an empty public class with no fields or methods.
 */
package com.renrirel.linux;

public class LinuxSmartConfig {
}
