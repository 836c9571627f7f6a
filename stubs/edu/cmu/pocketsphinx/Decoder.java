/*
 * Stand-in for CMU PocketSphinx for Android (edu.cmu.pocketsphinx), not served by any registry
 * reached here. Only the members PlayerActivity calls. Compile-only for now: the recognizer
 * hears nothing yet (see README).
 */
package edu.cmu.pocketsphinx;

public class Decoder {
    public void startUtt() {
    }

    public void endUtt() {
    }
}
