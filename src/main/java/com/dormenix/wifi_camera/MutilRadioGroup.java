/*
 * Declares an empty public class with no fields or methods.
 */
package com.dormenix.wifi_camera;

public class MutilRadioGroup {
}
