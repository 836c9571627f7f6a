/*
 * Stand-in for CMU PocketSphinx for Android (edu.cmu.pocketsphinx), not served by any registry
 * reached here. Only the members PlayerActivity calls. Compile-only for now: the recognizer
 * hears nothing yet (see README).
 */
package edu.cmu.pocketsphinx;

public interface RecognitionListener {
    void onBeginningOfSpeech();
    void onEndOfSpeech();
    void onPartialResult(Hypothesis hypothesis);
    void onResult(Hypothesis hypothesis);
    void onError(Exception error);
    void onTimeout();
}
